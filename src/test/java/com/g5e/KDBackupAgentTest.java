/*
 * Checks that KDBackupAgent registers a file helper under "KDFile" that lists every file below the
 * files directory by its path relative to that directory. It also checks that restoring an entity
 * targets the file at that directory plus the entity's key. The BackupTransport shadow records the
 * file instead of writing data.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KDBackupAgentTest.BackupTransport.class})
public class KDBackupAgentTest
{
	@Test
	public void backsUpEveryFileUnderItsRelativeKeyAndRestoresByKey() throws Exception
	{
		// The first agent is only built, not created, to reach the files directory, so the files
		// exist before the second agent's create makes its list.
		File files = Robolectric.buildBackupAgent(KDBackupAgent.class).get().getFilesDir();
		// This also makes saves, yet neither directory is expected among the keys; only files are.
		new File(files, "saves/slot1").mkdirs();
		new File(files, "options.cfg").createNewFile();
		new File(files, "saves/slot1/game.dat").createNewFile();
		new File(files, "saves/index.dat").createNewFile();

		KDBackupAgent agent = Robolectric.buildBackupAgent(KDBackupAgent.class).create().get();
		// The helper map sits in private fields of BackupAgentHelper's dispatcher, so it is
		// reached by reflection.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
		BackupHelper helper = helpers.get("KDFile");
		List<String> keys = Arrays.asList((String[]) ReflectionHelpers.getField(helper, "mFiles"));
		// The TreeSet sorts the keys, so the check does not depend on the order the directories
		// are listed in.
		assertEquals(Arrays.asList("options.cfg", "saves/index.dat", "saves/slot1/game.dat"), new ArrayList<String>(new TreeSet<String>(keys)));

		// The constructor is not public; the null input is never read, since the shadowed
		// writeFile only records its file.
		BackupDataInputStream entity = ReflectionHelpers.callConstructor(BackupDataInputStream.class, ClassParameter.from(BackupDataInput.class, null));
		// The slot2 directory does not exist on disk, so the target comes from the key alone.
		ReflectionHelpers.setField(entity, "key", "saves/slot2/game.dat");
		helper.restoreEntity(entity);
		assertEquals(Arrays.asList(new File(files, "saves/slot2/game.dat")), BackupTransport.written);
	}

	/** The system's part of a restore: writing the entity's data to its file. */
	@Implements(className = "android.app.backup.FileBackupHelperBase")
	public static class BackupTransport
	{
		static final List<File> written = new ArrayList<File>();

		@Implementation
		protected void writeFile(File file, BackupDataInputStream in)
		{
			written.add(file);
		}
	}
}
