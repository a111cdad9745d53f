/*
 * Wraps one SQLite table, all_stock, holding stock ids, names and a py column, through static
 * helpers that take an open database. CreateDatabase, OpenDb and CloseDb share a static DBHelper.
 * A database must therefore be opened through one of them first, and CloseDb closes whichever
 * helper was set last. The three search methods match a substring against id, name or py and
 * return a cursor that the caller must close.
 */
package com.torrovia.yunvs.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.util.Log;

public class DataBaseManager {

	public SQLiteDatabase db;

	public static DBHelper dbHelper;

	public static DataBaseManager instance = null;

	public static SQLiteDatabase CreateDatabase(Context context,String DbName,SQLiteDatabase.CursorFactory cursorfactory) {
		// The helper is built once with schema version 3; later calls reuse it and return its
		// database even if they pass another DbName.
		if (dbHelper == null) {
			dbHelper = new DBHelper(context, DbName, cursorfactory, 3);
		}
		return dbHelper.getWritableDatabase();
	}

	public static final DataBaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseManager();

		}
		return instance;
	}

	public static void CreateTable_STOCK(SQLiteDatabase db) {
		// "if not exists" makes repeat calls harmless, and SQLite fills the _id column, an integer
		// primary key, when inserts leave it out.
		String sql = "create table if not exists all_stock(_id integer primary key ,stock_id carchar,stock_name carchar,py carchar)";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.i("err", "create table failed");
		}
	}

	public static void InsertTb_stock(SQLiteDatabase db, String stock_id,
			String stock_name,String py) {

		ContentValues cv = new ContentValues();
		cv.put("stock_id", stock_id);
		cv.put("stock_name", stock_name);
		cv.put("py", py);
		try {
			db.insert("all_stock", null, cv);
		} catch (SQLException e) {
			Log.i("err", "insert failed");
		}

	}
	
	public static void InsertTb_stocks(SQLiteDatabase db, String stock_id,
			String stock_name,String py) {

		ContentValues cv = new ContentValues();
		cv.put("stock_id", stock_id);
		cv.put("stock_name", stock_name);
		cv.put("py", py);
		try {
			db.insert("all_stock", null, cv);
		} catch (SQLException e) {
			Log.i("err", "insert failed");
		}

	}

	/**
	 * Only the rows of oldStockId take the new stockId.
	 */
	public static void UpdateTb(String stockId,String oldStockId,SQLiteDatabase db) {

		String sql = "Update all_stock set stock_id = ? where stock_id = ?";

		try {
			db.execSQL(sql, new Object[] {stockId, oldStockId});
		} catch (SQLException e) {
			Log.i("err", "update failed");
		}
	}

	
	public static Cursor select_stock(SQLiteDatabase db,String stock) {
		
		// The search text is wrapped for substring matching and bound three times, e.g. "600"
		// becomes "%600%" and matches any row whose id, name or py contains 600.
		String like = "%"+stock+"%";
		Cursor cur = db.query("all_stock", new String[] {"_id", "stock_id",
				"stock_name","py"}, "stock_name like ? or stock_id like ? or py like ?", new String[] {like, like, like}, null, null,
				null, null);
		// The cursor comes back already on its first row; moveToFirst is false when nothing
		// matched, so callers should check getCount.
		cur.moveToFirst();

		return cur;
	}
	
	public static Cursor select_stock1(SQLiteDatabase db,Editable stock) {
		
		
		String like = "%"+stock+"%";
		Cursor cur = db.query("all_stock", new String[] {"_id", "stock_id",
				"stock_name","py"}, "stock_name like ? or stock_id like ? or py like ?", new String[] {like, like, like}, null, null,
				null, null);
		
		cur.moveToFirst();

		return cur;
	}
	
	/**
	 * Counts the rows in SQL and closes its cursor.
	 */
	public static int Count(SQLiteDatabase db) {
		Cursor c= db.rawQuery("select count(*) from all_stock", null );
		c.moveToFirst();
		int count= c.getInt(0);
		c.close();
		return count;
	}
	
	public static Cursor select_stock_exist(SQLiteDatabase db,String stock) {
		String like = "%"+stock+"%";
		Cursor cur = db.query("all_stock", new String[] {"_id", "stock_id",
				"stock_name","py"}, "stock_name like ? or stock_id like ? or py like ?", new String[] {like, like, like}, null, null,
				null, null);
		cur.moveToFirst();
		return cur;
	}
	
	public static void UpdateStock(SQLiteDatabase db,String stockID,String name,String py) {

		String sql = "Update all_stock set stock_name = ?,py = ? where stock_id = ?";
	    
		try {
			db.execSQL(sql, new Object[] {name, py, stockID});
		} catch (SQLException e) {
			Log.i("err", "update failed");
		}
	}	
	
	
	/**
	 * Removes every row of the named table while keeping the table; the name is joined into the
	 * SQL because table names cannot be bound as parameters.
	 */
	public static void DeleteTb(SQLiteDatabase db, String name) {
		String sql = "delete from " + name;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.i("err", "delete failed");
		}
	}
	
	public static SQLiteDatabase OpenDb(Context context, String DbName, SQLiteDatabase.CursorFactory cursorfactory,int version) {
		// Unlike CreateDatabase, this always replaces the shared helper, again with version 3.
		dbHelper = new DBHelper(context, DbName, cursorfactory, 3);
		return dbHelper.getWritableDatabase();
	}

	public static void CloseDb() {
		dbHelper.close();
		System.out.println("close dbhelper");
	}
	
}
