/*
 * File helpers for external storage: creating a directory and an empty file, checking that storage
 * is mounted, overwriting a file with bytes, and appending text lines. Most failures are printed
 * or ignored instead of thrown; only write passes IOException to the caller.
 */
package cn.xs8.app.utils;

import android.os.Environment;
import android.util.Log;

import cn.xs8.app.log.Xs8_Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

	/**
	 * Makes dirPath and then an empty file at filePath when either is missing; an existing file is
	 * left untouched and a failed create is silently ignored.
	 */
	public static void CreateText(String dirPath,String filePath) {

		File sdkDir = new File(dirPath);
		Xs8_Log.log_e(new FileUtil(), "下载根目录是否存在：" +dirPath+ sdkDir.exists());
		if (!sdkDir.exists()) {
			sdkDir.mkdirs();
			Log.e("FileUtil", "**************创建书籍文件夹************");
		}
		File file = new File(filePath);
		Xs8_Log.log_e(new FileUtil(), "下载根目录是否存在：" +filePath+ sdkDir.exists());
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.e("FileUtil", "**************创建书籍文件************");
			} catch (Exception e) {

			}
		}
	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a card mounted read-only or absent gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/** 建好目录后以 data 覆盖写入文件 */
	public static void write(String dir, String filePath, byte[] data) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void print(String txt,String filePath) {
		BufferedWriter bw = null;
		FileWriter fw = null;
		Log.e("FileUtil", "下载根目录是否存在：" + filePath);

		try {
			// The true flag opens the file in append mode, so each call adds txt plus a line break
			// after any earlier content.
			fw = new FileWriter(filePath, true);
			bw = new BufferedWriter(fw);
			bw.write(txt);
			// 写入字符串换行
			bw.newLine();
			// 该方法的作用把缓冲区的数据写到文件后,没有关闭流
			bw.flush();
			// 关闭缓冲流
			bw.close();
			// 关闭原始流
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path; closing the writers again after the try is harmless, and errors
			// from it are ignored.
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException ex) {

			}
		}

	}

}
