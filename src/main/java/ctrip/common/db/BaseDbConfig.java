/*
 * Holds a database type and name and registers that pair with DbManage.configDB as soon as any
 * subclass is constructed. prepare reports ready by default; subclasses override it to do setup
 * work.
 */
package ctrip.common.db;

import android.content.Context;

import ctrip.business.orm.DbManage;

import java.io.File;

/**
 * desc: Db Config
 */
public abstract class BaseDbConfig {
	private String dbName;
	private DbManage.DBType dbType;
	public static File databaseFile;

	public BaseDbConfig(DbManage.DBType myDbType, String myDbName){
		this.dbName = myDbName;
		this.dbType = myDbType;
		DbManage.configDB(dbType, dbName);
	}
	
	public boolean prepare(Context applicationContext) {
		return true;
	}
}
