/*
 * Reads whole text files or streams into one string, line by line. readFile and readInputStream
 * each wrap their source in a Reader and pass it to read, which does the work and then closes it.
 */
package com.elsaro.app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileOperateHelper {
	
	public static String tag = FileOperateHelper.class.getSimpleName();

	/** 读取文本文件内容
	 * @param path 文件路径
	 * @return	返回读取的字符串
	 */
	public static String readFile(String path){
		File file = new File(path);
		// Stays null when the file is missing, so callers must handle a null result.
		String value = null;
		try {
			value = read(new FileReader(file));
		} catch (FileNotFoundException e) {
			Log.i(tag,"文件路径未找到："+path);
		}
		return value;
	}

	public static String read(Reader rd){
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(rd);
		try {
			String s;
			// Each line gets a trailing newline, so "a\r\nb" becomes "a\nb\n"; an empty source
			// gives an empty string, and an IOException mid-read returns what was read so far.
			while((s = br.readLine())!=null){
				sb.append(s);
				sb.append("\n");
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public static String readInputStream(InputStream iStream){
		// Decodes bytes with the platform default charset.
		InputStreamReader iStreamReader = new InputStreamReader(iStream);
		return read(iStreamReader);
	}
}
