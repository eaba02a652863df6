/*
 * Copies the bundled raw resource ctrip_common into the app's database path as ctrip_common.db,
 * once per install, tracked by a flag in the "CommonDB" preferences. prepare copies only while the
 * flag still has its default true, then clears it on success. Later calls return true without
 * copying. An IOException deletes the partial file and makes prepare return false. The flag stays
 * set, so the next call retries.
 */
package ctrip.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.orm.DbManage;
import ctrip.common.AppResourceIds;
import ctrip.foundation.FoundationContextHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * desc: copy common Db
 */
public class CommonDbCopier extends BaseDbConfig {

	public CommonDbCopier(DbManage.DBType myDbType, String myDbName) {
		super(myDbType, myDbName);
	}
	
	@Override
	public boolean prepare(Context applicationContext) {
		boolean result = true;
		if (isCopyNeeded()) {
			result = copyDatabase();
		} 
		return result;
	}

	@SuppressWarnings("resource")
	private boolean copyDatabase(){
		boolean result = true;
		try {
			copyDatabaseFile();
			markCopied();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy leaves no partly written database behind.
			deleteDatabaseFile();
			result = false;
		} 
		return result;
	}
	
	private void deleteDatabaseFile(){
		File f = FoundationContextHolder.getApplication().getDatabasePath("ctrip_common.db");
		if (f != null && f.exists()) {
			f.delete();
		}
	}
	
	@SuppressWarnings("resource")
	private void copyDatabaseFile() throws IOException{
		File f = FoundationContextHolder.getApplication().getDatabasePath("ctrip_common.db");
		// Any existing file is deleted first, so the copy always starts from an empty file.
		if (f != null && f.exists()) {
			f.delete();
		}
		if(!f.exists()){
			// The DbManage instance for the common database is closed before its file is replaced.
			DbManage.getInstance(FoundationContextHolder.getApplication(), DbManage.DBType.DB_Common).close();
			InputStream ins = FoundationContextHolder.getApplication().getResources().openRawResource(AppResourceIds.raw.ctrip_common);
			BufferedInputStream bins = new BufferedInputStream(ins);
			try {
				// The resource is copied in chunks until the end of the stream.
				byte[] b = new byte[8192];
				FileOutputStream fos = new FileOutputStream(f);
				try {
					int n;
					while ((n = bins.read(b)) != -1) {
						fos.write(b, 0, n);
					}
				} finally {
					fos.close();
				}
			} finally {
				bins.close();
			}
		}
	}

	private boolean isCopyNeeded() {
		SharedPreferences fp = FoundationContextHolder.getApplication().getSharedPreferences("CommonDB", 0);
		// A missing key reads as true, so a fresh install always needs the copy.
		return fp.getBoolean("CommonDBCopy_100.001", true);
	}
	
	private void markCopied() {
		SharedPreferences.Editor editor = FoundationContextHolder.getApplication().getSharedPreferences("CommonDB", 0).edit();
		editor.putBoolean("CommonDBCopy_100.001", false);
		// commit writes synchronously, so the flag is stored before prepare returns.
		editor.commit();
	}

	

	
	
}
