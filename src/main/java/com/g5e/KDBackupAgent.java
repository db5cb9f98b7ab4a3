/*
 * Backs up the app's files directory: onCreate walks it recursively, takes every regular file as a
 * path relative to that directory, and registers one FileBackupHelper with those paths under the
 * key "KDFile".
 */
package com.g5e;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInputStream;
import android.app.backup.FileBackupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KDBackupAgent extends BackupAgentHelper
{
	static void listFiles(File dir, List<File> files)
	{
		for(File file : dir.listFiles())
		{
			if(file.isDirectory())
				listFiles(file, files);
			else if(file.isFile())
				files.add(file);
		}
	}
	
	@Override
	public void onCreate()
	{
		File parent = getFilesDir();
		String path = parent.getAbsolutePath();
		
		List<File> files = new ArrayList<File>();
		listFiles(parent, files);

		String[] paths = new String[files.size()];
		for(int i = 0; i != paths.length; i++)
		{
			// Cutting the directory prefix plus its separator gives a relative name, e.g.
			// "<files>/save/a.dat" becomes "save/a.dat".
			paths[i] = files.get(i).getAbsolutePath().substring(path.length() + 1);
		}
		
		addHelper("KDFile", new FileBackupHelper(this, paths) {

			@Override
			public void restoreEntity(BackupDataInputStream data) {
				// A fresh helper named after the entity's key restores that file even if it was
				// not in the list built when this agent was created.
				new FileBackupHelper(KDBackupAgent.this, data.getKey()).restoreEntity(data);
			}
			
		});
	}
}
