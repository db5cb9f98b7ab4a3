package com.google.android.vending.expansion.downloader;

import com.android.vending.licensing.LicenseCheckerCallback;

/**
 * 扩展包下载策略接口
 */
public interface IExpansionPolicy {
    /**
     * 获取扩展包文件名
     * @param mainOrPatch 选择主包还是补丁包
     */
    String getExpansionFileName(final int mainOrPatch);
    /**
     * 获取扩展包文件大小
     * @param mainOrPatch 选择主包还是补丁包
     */
    long getExpansionFileSize(final int mainOrPatch);
    /**
     * 获取扩展包的下载地址
     * @param mainOrPatch 选择主包还是补丁包
     */
    String getExpansionURL(final int mainOrPatch);
    /**
     * 获取下载地址数目
     */
    int getExpansionURLCount();
    /**
     * 校验许可，结果通过回调返回
     */
    void checkAccess(final LicenseCheckerCallback callback);
}
