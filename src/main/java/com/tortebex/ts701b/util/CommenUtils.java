/*
 * Holds the app's storage paths under the external storage folder, plus two helpers: a blocking
 * HTTP GET that returns the body as UTF-8 text, and a date formatter.
 */
package com.tortebex.ts701b.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommenUtils {
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String DIR_APP = Environment.getExternalStorageDirectory() + "/ts701b/";
	/** 下载的书籍所在的文件夹，书籍文件名为word-书籍编号 */
	public static final String DIR_WORD_PATH = DIR_APP + "word/";
	/** 生词本文件 */
	public static final String ADD_NEW_WORD = DIR_APP + "new_word";

	/**
	 * 以GET方式获取url的内容（UTF-8文本）
	 */
	public static String getJSON(String url, Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 becomes an IOException carrying the code, so callers
			// handle it like a network failure.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is gathered in full before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static String dateToString(Date date) {
		// A new formatter is built per call, so no instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
