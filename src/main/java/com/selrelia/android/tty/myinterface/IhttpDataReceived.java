/*
 * Callbacks that hand an HTTP result, either a bitmap or a string map, to the UI side with its
 * request id.
 */
package com.selrelia.android.tty.myinterface;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * http接收到数据，从子线程转到UI线程
 */
public interface IhttpDataReceived {
	void dataReceived(Bitmap bitmap, int requestId);

	void dataReceived(HashMap<String, String> data, int requestId);
}
