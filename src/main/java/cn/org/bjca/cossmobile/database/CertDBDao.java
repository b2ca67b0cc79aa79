/*
 * Keeps one row per phone number in the userinfos table, holding a certificate, a private key, a
 * picture and a last-update time, and reads those fields back by phone number. Each data method
 * takes the shared helper's writable database, runs its statement or statements, and closes the
 * database before it returns, so no connection is held between calls. insert calls exist first and
 * hands over to upDate when the number is already stored, which makes it an insert-or-merge. One
 * instance is shared through getDaoInstance, and only the Context from its first call is kept.
 */
package cn.org.bjca.cossmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.org.bjca.cossmobile.bean.CertBean;

import java.util.ArrayList;
import java.util.List;

//数据库Dao类
public class CertDBDao {
	/**
	 * This is the process-wide helper from CertDBHelper.getDatabaseHelper, so every DAO method
	 * opens its database through the same helper.
	 */
	private CertDBHelper databaseHelper;//创建一个数据库Helper对象
	private Context context;//创建上下文对象
	/**
	 * Created lazily on the first getDaoInstance call, and never replaced after that.
	 */
	private static CertDBDao dataBaseDao=null;//定义CertDBDao类对象，并将其设为空

	//只允许一个context情况
	private CertDBDao(Context context){
		this.context = context;
		this.databaseHelper = CertDBHelper.getDatabaseHelper(context);//初始化Dao类对象中的数据库Helper对象
	}

	/* (non-Javadoc)
	 * 获取实例
	 */
	public static synchronized CertDBDao getDaoInstance(Context context){
		// The method is synchronized, so two threads can't both see null here and each build an
		// instance; the Context of any later call is ignored.
		if(dataBaseDao==null){//判断CertDBDao类对象是否为空
			dataBaseDao = new CertDBDao(context);//创建一个CertDBDao类对象的实例
		}
		return dataBaseDao;
	}
	/* (non-Javadoc)
	 * 插入数据
	 */
	public void insert(CertBean certBean) {
		// exist opens and closes its own database before this branch opens another one. The update
		// path overwrites only non-empty fields, while the insert path writes all five columns.
		if (exist(certBean.getPhoneNum())) {
			upDate(certBean);
		}else {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "INSERT INTO " + DataBaseConstans.TABLE_NAME + " ( "
					+DataBaseConstans._PHONE_NUM + " , "
					+DataBaseConstans._CERT + " , "
					+DataBaseConstans._PRIVATE_KEY + " , "
					+DataBaseConstans._PIC + " , "
					+DataBaseConstans._LAST_UPDATE_TIME
					+ " ) VALUES ( ?,?,?,?,? )";
			//空值按文本"null"写入
			Object[] bindArgs = {
					String.valueOf(certBean.getPhoneNum()),
					String.valueOf(certBean.getCert()),
					String.valueOf(certBean.getPrivateKey()),
					String.valueOf(certBean.getPic()),
					String.valueOf(certBean.getLastUpdateTime())};
			// An error from execSQL is printed and not rethrown, so insert returns normally either
			// way; the finally block closes the database on both paths.
			try {
				db.execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				//关闭数据库
				db.close();
			}
		}
	}
	/**
	 *判断是否已经存在
	 * @return
     */
	public boolean exist(String phoneNum) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The selected column is spelled out literally here, and it matches the value of
		// DataBaseConstans._PHONE_NUM.
		String sql = "SELECT _phoneNum" + " FROM " + DataBaseConstans.TABLE_NAME
				+" WHERE "+DataBaseConstans._PHONE_NUM+" = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{phoneNum});
		// Every branch closes the cursor and the database before returning. Because the phone
		// number is the primary key, a match count above zero means exactly one row.
		if (cursor != null) {
			if (cursor.getCount() > 0){
				cursor.close();
				db.close();
				return true;
			}else{
				cursor.close();
				db.close();
				return false;
			}
		}else {
			db.close();
			return false;
		}
	}
	/**
	 * 更新数据
	 * @param certBean
     */
	public void upDate(CertBean certBean){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Each field is written by its own UPDATE only when TextUtils.isEmpty is false, so null
		// and "" both leave the stored value as it is. Example: a bean with cert "A" and every
		// other field null runs only this first statement. The statements run without a
		// transaction, errors reach the caller, and if no row has this number nothing changes.
		if (!TextUtils.isEmpty(certBean.getCert())) {
			String sql = "UPDATE "
					+ DataBaseConstans.TABLE_NAME + " SET "
					+ DataBaseConstans._CERT + " = ? " + " WHERE "
					+ DataBaseConstans._PHONE_NUM+" = ? ";
			Object[] bindArgs = {certBean.getCert(),certBean.getPhoneNum()};
			db.execSQL(sql, bindArgs);
		}
		if (!TextUtils.isEmpty(certBean.getPrivateKey())) {
			String sql = "UPDATE "
					+ DataBaseConstans.TABLE_NAME + " SET "
					+ DataBaseConstans._PRIVATE_KEY + " = ? " + " WHERE "
					+ DataBaseConstans._PHONE_NUM+" = ? ";
			Object[] bindArgs = {certBean.getPrivateKey(),certBean.getPhoneNum()};
			db.execSQL(sql, bindArgs);
		}
		if (!TextUtils.isEmpty(certBean.getLastUpdateTime())) {
			String sql = "UPDATE "
					+ DataBaseConstans.TABLE_NAME + " SET "
					+ DataBaseConstans._LAST_UPDATE_TIME + " = ? " + " WHERE "
					+ DataBaseConstans._PHONE_NUM+" = ? ";
			Object[] bindArgs = {certBean.getLastUpdateTime(),certBean.getPhoneNum()};
			db.execSQL(sql, bindArgs);
		}
		if (!TextUtils.isEmpty(certBean.getPic())) {
			String sql = "UPDATE "
					+ DataBaseConstans.TABLE_NAME + " SET "
					+ DataBaseConstans._PIC + " = ? " + " WHERE "
					+ DataBaseConstans._PHONE_NUM+" = ? ";
			Object[] bindArgs = {certBean.getPic(),certBean.getPhoneNum()};
			db.execSQL(sql, bindArgs);
		}
		db.close();
	}
	/**
	 * 查询用户列表
	 * @return
     */
	public List<String> qryUserList() {
		// Comes back empty when the table has no rows, and without ORDER BY the order is whatever
		// SQLite returns.
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String sql = "SELECT " + DataBaseConstans._PHONE_NUM + " FROM "
				+ DataBaseConstans.TABLE_NAME;

		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String phoneNum = cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._PHONE_NUM));
			list.add(phoneNum);
		}
		cursor.close();
		db.close();
		return list;
	}


	/**
	 * 查询用户证书最后更新时间
	 * @param phoneNum
     * @return
     */
	public String qryUpdateTime(String phoneNum) {
		// Stays "" when no row matches; otherwise the loop reads the single row the primary key
		// allows.
		String updateTime = "";
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "SELECT " + DataBaseConstans._LAST_UPDATE_TIME + " FROM "
				+ DataBaseConstans.TABLE_NAME
				+ " WHERE " + DataBaseConstans._PHONE_NUM+" =?";

		// Because insert writes a null field with String.valueOf, an unset time can come back as
		// the text "null" rather than as null.
		Cursor cursor = db.rawQuery(sql, new String[]{phoneNum});
		while (cursor.moveToNext()) {
			updateTime = cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._LAST_UPDATE_TIME));
		}
		cursor.close();
		db.close();
		return updateTime;
	}

	/**
	 * 查询用户证书私钥
	 * @param phoneNum
	 * @return
	 */
	public CertBean qryCertAndPriKey(String phoneNum) {
		// A new bean is returned even when nothing matches, so callers get unset fields rather
		// than null. Only the cert and the private key are filled in.
		CertBean certBean = new CertBean();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "SELECT " + " * " + " FROM "
				+ DataBaseConstans.TABLE_NAME
				+ " WHERE " + DataBaseConstans._PHONE_NUM+" =?";

		Cursor cursor = db.rawQuery(sql, new String[]{phoneNum});
		while (cursor.moveToNext()) {
			certBean.setCert(cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._CERT)));
			certBean.setPrivateKey(cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._PRIVATE_KEY)));
		}
		cursor.close();
		db.close();
		return certBean;
	}

	/**
	 * 查询行
	 * @param phoneNum
     * @return
     */
	public CertBean queryRecord(String phoneNum) {
		// Same lookup as qryCertAndPriKey, but it also fills the phone number and the picture; the
		// last-update time is not read.
		CertBean certBean = new CertBean();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "SELECT " + " * " + " FROM "
				+ DataBaseConstans.TABLE_NAME
				+ " WHERE " + DataBaseConstans._PHONE_NUM+" =?";

		Cursor cursor = db.rawQuery(sql, new String[]{phoneNum});
		while (cursor.moveToNext()) {
			certBean.setCert(cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._CERT)));
			certBean.setPrivateKey(cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._PRIVATE_KEY)));
			certBean.setPhoneNum(cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._PHONE_NUM)));
			certBean.setPic(cursor.getString(cursor
					.getColumnIndex(DataBaseConstans._PIC)));
		}
		cursor.close();
		db.close();
		return certBean;
	}
	/**
	 * 删除用户数据
	 * @param phoneNum
     */
	public void deleteRecord(String phoneNum){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "DELETE FROM " + DataBaseConstans.TABLE_NAME + " WHERE "
				+ DataBaseConstans._PHONE_NUM
				+ " =?";
		// Deleting a number that isn't stored changes nothing and raises no error.
		db.execSQL(sql, new String[] { phoneNum });
		db.close();
	}
}
