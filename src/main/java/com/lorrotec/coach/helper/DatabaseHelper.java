/*
 * Opens and manages the local SQLite database Master.db at version 1. It holds two tables:
 * master_login keeps an account and token, and master_user keeps a coach profile as text columns.
 * Writes run raw SQL through execSQL, and any SQLException is printed and swallowed, so callers
 * get no failure signal. All query overloads share the cursor field c, and each new query closes
 * the previous cursor, so a returned Cursor is only valid until the next query call.
 */
package com.lorrotec.coach.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库操作帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	//版本ID
	private static final int DATABASE_VERSION = 1;
	//数据库名
	private static final String DATABSE_NAME = "Master.db";
	//用户数据库表
	public static final String DATABSE_TABLE0 = "master_login";
	public static final String DATABSE_TABLE1 = "master_user";
	// 数据库初始化
	private static final String DATABASE_CREATE0 = "create table " + DATABSE_TABLE0
			+ " (account VARCHAR(64),"//账号
			+ "token VARCHAR(512));";
	private static final String DATABASE_CREATE1 = "create table " + DATABSE_TABLE1
			+ " (account VARCHAR(64),"//账号
			+ "avatar VARCHAR(128),"//头像
			+ "nickname VARCHAR(128),"//导师昵称
			+ "cellphone VARCHAR(64),"//导师登录手机号
			+ "master_name VARCHAR(64),"//导师真实名称
			+ "school_name VARCHAR(64),"//导师所属学校名称
			+ "verified_school VARCHAR(64),"//导师已认证驾校
			+ "current_course_name VARCHAR(64),"//导师当期课程名称
			+ "current_course_phase VARCHAR(64),"//导师当期课程阶段
			+ "total_courses VARCHAR(64),"//导师总共课程
			+ "current_exam_name VARCHAR(64),"//导师当期考试名称
			+ "current_exam_status VARCHAR(64),"//导师当期考试状态
			+ "reward_balance VARCHAR(64));";//导师余额
	
	/**
	 * The single cursor behind all query overloads. It stays open until the next query replaces
	 * it.
	 */
	Cursor c;
	public DatabaseHelper(Context context) {
		super(context, DATABSE_NAME, null, DATABASE_VERSION);
	}
	
	//创建表（会主动调用）
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE0);
		db.execSQL(DATABASE_CREATE1);
	}
	// 删除表并重新创建
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and recreates them empty, so every stored row is lost when
		// DATABASE_VERSION goes up.
		db.execSQL("DROP TABLE IF EXISTS " +DATABSE_TABLE0);
		db.execSQL("DROP TABLE IF EXISTS " +DATABSE_TABLE1);
		onCreate(db);
	}

	// 打开数据连接
	public void open() {
		// Tries to open for writing and falls back to read-only if that throws.
		try {
			getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			getReadableDatabase();
		}
	}
	// 开启事务操作标志
	public void beginTransaction() {
		// begin, setTransactionSuccessful and end must be called in that order. They work together
		// because SQLiteOpenHelper hands back the same cached database while it stays open.
		getWritableDatabase().beginTransaction();
		System.out.println("开启事务！！");
	}
	// 事务操作成功
	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
		System.out.println("事务处理成功！！");
	}
	// 关闭事务
	public void endTransaction() {
		getWritableDatabase().endTransaction();
		System.out.println("事务处理完成！！");
	}
	
	
	// 插入
	public void insert(String sql) {
		// Errors are printed and swallowed, so a failed insert looks the same as a successful one
		// to the caller.
		try {
			getWritableDatabase().execSQL(sql);
			System.out.println("插入成功！！");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// 查询所有
	public Cursor query(String tablename) {
		// Returns the cursor already placed on its first row, or null when the table is empty. In
		// that case the empty cursor stays in c until the next query closes it.
		Cursor mCursor = null;
		if (c != null) {
			c.close();
		}
		c = this.getReadableDatabase().query(tablename, null, null, null, null, null, null);
		if (c.moveToFirst()) {
			mCursor = c;
		}
		return mCursor;
	}
	// 查询要求的数据
	public Cursor query(String tablename,String where) {
		Cursor mCursor = null;
		if (c != null) {
			c.close();
		}
		c = this.getReadableDatabase().query(tablename, null,where, null, null, null, null);
		if (c.moveToFirst()) {
			mCursor = c;
		}
		return mCursor;
	}
	// 查询要求的数据
	public Cursor query(String tablename,String[] columns,String where) {
		Cursor mCursor = null;
		if (c != null) {
			c.close();
		}
		c = this.getReadableDatabase().query(tablename,columns, where, null, null, null, null);
		if (c.moveToFirst()) {
			mCursor = c;
		}
		return mCursor;
	}
	// 查询要求的数据
	public Cursor query(String tablename,String[] columns,String where,String order,String limit){
		Cursor mCursor = null;
		if (c != null) {
			c.close();
		}
		// order and limit go straight to ORDER BY and LIMIT; for example, limit "1" returns at
		// most one row.
		c = this.getReadableDatabase().query(tablename,columns, where, null, null, null, order,limit);
		if (c.moveToFirst()) {
			mCursor = c;
		}
		return mCursor;
	}
	// 直接执行sql语句查询
	public Cursor query(String sql,String[] str) {
		if (c != null) {
			c.close();
		}
		// str fills the ? placeholders in sql, in order. The null-when-empty rule is the same as
		// in the other overloads.
		c = this.getReadableDatabase().rawQuery(sql, str);
		if (c.moveToFirst()) {
			return c;
		} else {
			return null;
		}
	}
	
	
	// 删除
	public void delete(String sql) {
		// Runs any statement the caller passes in; failures are only printed.
		try {
			getWritableDatabase().execSQL(sql);
			System.out.println("删除成功");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// 更新
	public void update(String sql) {
		// Same error handling as insert and delete: failures are only printed and the call returns
		// normally.
		try {
			getWritableDatabase().execSQL(sql);
			System.out.println("更新成功！");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
}
