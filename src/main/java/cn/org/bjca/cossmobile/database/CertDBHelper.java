/*
 * Opens the app's SQLite file and, on first use, creates the one userinfos table, with the phone
 * number as a TEXT primary key and four more TEXT columns. getDatabaseHelper keeps one helper per
 * process, and CertDBDao goes through it. The version is 1 and onUpgrade is empty, so raising the
 * version without adding upgrade code leaves the old schema in place.
 */
package cn.org.bjca.cossmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** DataBaseHelper类，用来创建数据库与表格结构*/
public class CertDBHelper extends SQLiteOpenHelper {
	
	private static CertDBHelper databaseHelper = null;
	/**
	 * The two parts are joined when the class loads, which gives the file name
	 * "signet_CoSSMobile.db".
	 */
	private static String databaseName = "signet_" + "CoSSMobile.db";
	private static final int version = 1;

	/** 构造方法，与父类相同，主要用于创建数据库*/
	public CertDBHelper(Context context) {
		// SQLiteOpenHelper opens the file lazily, on the first getWritableDatabase or
		// getReadableDatabase call, and not in this constructor.
		super(context, databaseName, null, version);
	}

	/* (non-Javadoc)
	 * 获取实例
	 */
	public static synchronized CertDBHelper getDatabaseHelper(Context context){
		if(databaseHelper == null){//如果数据库Helper类对象未被创建
			databaseHelper = new CertDBHelper(context);//创建数据库Helper类对象
		}
		return databaseHelper;
	}

	/*数据库创建时使用下面的语句创建表格*/
	public void onCreate(SQLiteDatabase db) {
		// The primary key is what limits exist to one row per number, and it makes a second plain
		// INSERT for the same number fail.
		String sql = "CREATE TABLE  IF NOT EXISTS "
				+ DataBaseConstans.TABLE_NAME
				+ "(" + DataBaseConstans._PHONE_NUM + " TEXT PRIMARY KEY" + ","
				+ DataBaseConstans._CERT + " TEXT" + ","
				+ DataBaseConstans._PRIVATE_KEY + " TEXT" + ","
				+ DataBaseConstans._PIC + " TEXT" + ","
				+ DataBaseConstans._LAST_UPDATE_TIME + " TEXT" + ")";
		
		db.execSQL(sql);
	}

	/*数据库升级时不做处理*/
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
