/*
 * Splits fund CSV text into rows of string fields, read either from an assets file or from any
 * stream such as a downloaded body. It uses the charset given, or UTF-8 when none is given.
 */
package com.selrelia.android.tty.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取基金文件(fundkey.csv / fundvalue.csv, 或服务器下发的同格式文件):
 * 逗号分隔, 每行一只基金, 空字段保留为""; 空行和首行的表头(第一列不是基金代码)跳过.
 */
public class LoadAssetsFundInfo {

	/**
	 * 读 assets 里的 csv 文件
	 *
	 * @param charsetName 文件编码, null 为 UTF-8
	 */
	public static List<ArrayList<String>> readCsvFileFromassets(Context context, String fileName,
			String charsetName) throws IOException {
		// readCsv closes the asset stream once reading ends.
		return readCsv(context.getAssets().open(fileName), charsetName);
	}

	/**
	 * 按行拆分 csv, 读完关闭输入流
	 */
	public static List<ArrayList<String>> readCsv(InputStream in, String charsetName) throws IOException {
		List<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				charsetName == null ? "UTF-8" : charsetName));
		try {
			String line;
			boolean first = true;
			while ((line = reader.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields, so "000001,," gives three fields.
				// Quotes get no special handling, so every comma splits.
				ArrayList<String> row = new ArrayList<String>(Arrays.asList(line.split(",", -1)));
				// 表头的第一列不是数字代码
				boolean header = first && !row.get(0).trim().matches("\\d+");
				first = false;
				if (line.trim().length() == 0 || header) {
					continue;
				}
				list.add(row);
			}
		} finally {
			reader.close();
		}
		return list;
	}
}
