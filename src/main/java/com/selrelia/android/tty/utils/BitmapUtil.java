/*
 * Turns Base64 text back into a Bitmap, returning null when the text is not valid Base64 or,
 * through BitmapFactory, when the bytes are not a decodable image.
 */
package com.selrelia.android.tty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * Base64 文本(Base64.DEFAULT)解码为图片, 解码失败返回 null
     */
    public static Bitmap base64DecodeBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
