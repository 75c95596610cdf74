/*
 * Wraps one ORMLite Dao for a single entity class. The constructor opens a new DatabaseHelper on
 * the DBConfig file and gets the Dao from it. The public methods then read rows, write rows and
 * clear the table through that Dao. On a version change the nested helper drops and recreates
 * every table in TABLES, so all stored rows are lost. Query and write failures are logged and
 * swallowed, while failures to open the Dao or build the schema throw RuntimeException.
 */
package com.brivelor.ibb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.tools.MyLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** ORMLite 数据访问，每个实例打开自己的数据库连接 */
public class DaoHelper<T> {
	private static final String TAG = "DaoHelper";
	/**
	 * Every table in the schema; onCreate and onUpgrade both walk this list, so a new entity needs
	 * an entry here to get a table.
	 */
	private static final Class<?>[] TABLES = { User.class, MessageBean.class, RecentContactFriends.class };
	private final Class<T> clazz;
	private Dao<T, ?> dao;

	public DaoHelper(Context context, Class<T> clazz) {
		this.clazz = clazz;
		try {
			// Each DaoHelper opens its own helper; a SQLException is rethrown unchecked, so
			// construction fails instead of leaving dao null.
			dao = new DatabaseHelper(context).getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<T, ?> getDao() {
		return dao;
	}

	/** 第一条记录，表为空时返回 null */
	public T queryForFristRecord() {
		try {
			return dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
			return null;
		}
	}

	public void createOrUpdate(T data) {
		try {
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
		}
	}

	public void deleteAll() {
		try {
			// The table itself stays; only its rows are removed.
			TableUtils.clearTable(dao.getConnectionSource(), clazz);
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
		}
	}

	private static class DatabaseHelper extends OrmLiteSqliteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DBConfig.getFilePath(), null, DBConfig.DATABASE.VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
			try {
				for (Class<?> c : TABLES)
					TableUtils.createTableIfNotExists(cs, c);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
			try {
				for (Class<?> c : TABLES)
					TableUtils.dropTable(cs, c, true);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			onCreate(db, cs);
		}
	}
}
