/*
 * Computes an MD5 digest of a string and returns it as 32 lowercase hex characters. The string is
 * encoded as UTF-8 by default, or as GBK on request.
 */
package com.selrelia.android.tty.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要: 返回32位小写十六进制字符串.
 * 用于交易网关的 sign、登录/交易密码加盐摘要和数据接口的 checkvalue.
 */
public class MD5Hash {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 按UTF-8字节计算MD5.
     */
    public String getMD5ofStr(String inbuf) {
        return getMD5ofStr(inbuf, false);
    }

    /**
     * 计算MD5.
     *
     * @param inbuf 待摘要字符串
     * @param gbk   true 时按GBK字节计算(签名串里含姓名、地址、单位名称等中文时使用),
     *              false 时按UTF-8字节计算. 纯ASCII串两者结果相同.
     */
    public String getMD5ofStr(String inbuf, boolean gbk) {
        // A null input is hashed as an empty string instead of failing.
        if (inbuf == null) {
            inbuf = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(inbuf.getBytes(gbk ? "GBK" : "UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two digits, high nibble first. Masking undoes sign extension:
                // byte 0xA5 (-91) yields 'a' then '5'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers never have to handle
            // them.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
