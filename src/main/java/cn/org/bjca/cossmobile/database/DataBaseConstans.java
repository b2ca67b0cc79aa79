package cn.org.bjca.cossmobile.database;

/** 表格定义类，包含：表格名、表格各列名*/
public class DataBaseConstans {
	//表格名
	public static final String TABLE_NAME = "userinfos";
	
	//表格内各列名
	public static final String _PHONE_NUM = "_phoneNum";
	/**
	 * These names are used by both the CREATE statement in CertDBHelper and every query in
	 * CertDBDao, so renaming one here changes the schema and the queries together.
	 */
	public static final String _CERT = "_cert";
	public static final String _PRIVATE_KEY = "_privateKey";
	public static final String _PIC = "_pic";
	public static final String _LAST_UPDATE_TIME = "_lastUpdateTime";
}
