/*
 * Reacts to package-removal broadcasts whose data string contains this app's package name. It
 * resets two stored download preferences and raises three static flags from -1 to 1.
 */
package com.selrelia.android.tty.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selrelia.android.tty.utils.HelperUtils;

/**
 * 监听自己软件的安装
 */
public class CoverInstallsReceiver extends BroadcastReceiver {

	/**
	 * Static, so these flags start at -1 in each process and change only when onReceive sees a
	 * matching removal.
	 */
	public static int guideMaskFlag = -1;
	public static int fundTablesFlag = -1, downloadDateFlag = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			if (packageName.contains("com.selrelia.android.tty.activity")) {
				SharedPreferences mSharedPreferences = HelperUtils
						.getInstance().getSharedPreferences(context);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putString("dowmload_file_key_date", "20150916");
				// Passing null to putString removes this key, and commit writes the preferences
				// synchronously before the flags change.
				mEditor.putString("dowmload_file_value_date", null);
				mEditor.commit();
				fundTablesFlag = 1;
				downloadDateFlag = 1;
				guideMaskFlag = 1;
			}
		}
	}
}
