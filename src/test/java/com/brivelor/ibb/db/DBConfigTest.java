/*
 * Checks DBConfig's folder and size rules. If the databases folder is deleted, getFilePath
 * recreates it and returns MYDB.db inside it, and DaoHelper then writes to that file. A 100-byte
 * DB.db is reported absent and removed by the check, while a 20 KiB one is reported present.
 */
package com.brivelor.ibb.db;

import static org.junit.Assert.*;

import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBConfigTest {
	/**
	 * Creates or overwrites f with the given number of zero bytes.
	 */
	private static File write(File f, int size) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	@Test
	public void createsFolderUsedByDaoHelperAndDropsSmallDb() throws IOException {
		ServerHelper.start();
		File dir = new File(DBConfig.DATABASE.PATH + "databases");
		// The folder must be empty, or dir.delete returns false.
		for (File f : dir.listFiles())
			f.delete();
		assertTrue(dir.delete());
		String path = DBConfig.getFilePath();
		assertTrue(dir.isDirectory());
		assertEquals(new File(dir, "MYDB.db").getPath(), path);
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		new DaoHelper<User>(RuntimeEnvironment.getApplication(), User.class).createOrUpdate(u);
		assertTrue(new File(path).length() > 0);
		File db = write(new File(dir, "DB.db"), 100);
		// The size limit lies between 100 bytes and 20 KiB, so this small file fails the check and
		// is also deleted.
		assertFalse(DBConfig.isDBFileExist());
		assertFalse(db.exists());
		write(db, 20 * 1024);
		assertTrue(DBConfig.isDBFileExist());
		assertTrue(db.delete());
	}
}
