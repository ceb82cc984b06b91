/*
 * Callback that signs the account out and returns to login.
 */
package com.selrelia.android.tty.myinterface;

public interface LoginOutInterface {
	/**
	 * 登出账户，返回账户登录页面
	 */
	public void loginOut();
}
