/*
 * Callbacks for a dialog's confirm and cancel outcomes, keyed by request id.
 */
package com.selrelia.android.tty.myinterface;

/**
 * Dialog点击“确定”后执行
 * 
 * 
 */
public interface IDialogDelegate {
	void dialogOK(int requestId);

	void dialogCancel(int requestId);
}
