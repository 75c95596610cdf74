/*
 * Holds the app's data directory and database version, and builds database file paths under its
 * databases folder; getFilePath also creates that folder if it is absent.
 */
package com.brivelor.ibb.db;

import java.io.File;

public class DBConfig {

	public final static class DATABASE {
		public final static String PATH = "/data/data/com.brivelor.ibb/";
		public final static int VERSION = 3;
	}

	/**
	 * 数据库文件是否存在,过小的文件会被删除
	 */
	public static boolean isDBFileExist(){
		boolean isExist = false;
		String directory = DBConfig.DATABASE.PATH + "databases" + File.separator;
		String dbFileName = directory + "DB.db";
		File dbFile = new File(dbFileName);
		long length = dbFile.length();
		if(dbFile.exists()){
			// The limit is 10 * 1024 = 10240 bytes: a 5000-byte file is deleted and reported as
			// absent, and a 20000-byte one is kept.
			if(length < 1024 * 10){
				dbFile.delete();
			}else{
				isExist = true;
			}		
		}
		return isExist;
	}
	
	/**
	 * 获取数据库文件地址,并创建路径
	 */
	public static String getFilePath() {
		String directory = DBConfig.DATABASE.PATH + "databases"
				+ File.separator;
		String dbFileName = directory + "MYDB" + ".db";
		File directoryFile = new File(directory);
		if (!directoryFile.exists()) {
			directoryFile.mkdirs();
		}
		return dbFileName;
	}
}
