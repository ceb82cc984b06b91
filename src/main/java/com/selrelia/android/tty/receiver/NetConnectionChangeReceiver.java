/*
 * Updates the connectivity state on each broadcast. When the network is lost and a home fragment
 * instance exists, it logs the loss and asks that fragment to save its message.
 */
package com.selrelia.android.tty.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrelia.android.tty.fragment.HomeFragment;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.utils.MyApplication;

/**
 * 监听网络状态的广播接收者
 * 
 * 
 * 
 */
public class NetConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * False until the first broadcast arrives, and set again by every later one.
	 */
	private boolean isNetConn;

	public boolean getIsNetConn() {
		return isNetConn;
	}

	public NetConnectionChangeReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// isNetConn follows the connection.
		if (NetWorkCheck.isNetworkConnect(context)) {
			isNetConn = true;
		} else {
			isNetConn = false;
			// 断网了
			if (HomeFragment.getInstance() != null) {
				// Any exception from logging or saving is swallowed, so the receiver always
				// returns normally.
				try {
					MyApplication.getInstance().println("断网了disconnection ========");
					HomeFragment.getInstance().saveMessage();
				} catch (Exception e) {
				}
			}
		}
	}

}
