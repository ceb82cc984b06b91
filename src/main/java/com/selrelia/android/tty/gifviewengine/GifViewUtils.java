/*
 * Decodes the loading GIF into a static decoder that GifView instances can share. If decoding
 * fails, the error is printed and decoder keeps its previous value, which is null if nothing was
 * ever loaded.
 */
package com.selrelia.android.tty.gifviewengine;

import android.content.Context;

import com.selrelia.android.tty.activity.R;

import java.io.IOException;

/**
 * 加载中动画(raw/gif_loading): 启动时解码一次, 各个 GifView 共用
 */
public class GifViewUtils {

	public static GifDecoder decoder;

	public static void loadGif(Context context) {
		try {
			decoder = GifDecoder.decode(context.getResources().openRawResource(R.raw.gif_loading));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
