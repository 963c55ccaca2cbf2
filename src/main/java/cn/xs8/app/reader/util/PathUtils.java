/*
 * Builds file paths for downloaded books by joining AppConfig's download root with book and
 * chapter ids. No separator is added after getDownloadAt(), so the paths are only well formed if
 * that root ends with one.
 */
package cn.xs8.app.reader.util;

import cn.xs8.app.global.AppConfig;

/**
 * 该类主要对路径进行操作
 */
public class PathUtils {

	/** 获取书籍的目录 **/
	public static final String getBookCataloguePath(String book_id) {
		// For example, book "12" gives root + "12/" + the catalogue file name.
		return AppConfig.getDownloadAt() + book_id + "/"
				+ AppConfig.getCatalogueName();
	}

	/** 获取包含章节的目录 **/
	public static final String getChapterPath(String book_id) {
		return AppConfig.getDownloadAt() + book_id + "/";
	}

	/**
	 * 获取包含下载的目录
	 * 
	 * @return
	 */
	public static final String getDownloadPath() {
		return AppConfig.getDownloadAt();
	}

	/** 获取免费章节的路径 **/
	@Deprecated
	public static final String getNoVipChapterPath(String chapter_id) {
		// Uses chapter_id both as the folder and as the file name.
		return AppConfig.getDownloadAt() + chapter_id + "/" + chapter_id
				+ ".txt";
	}
	
	/**
	 * 获取单独章节txt的路径
	 * @param book_id
	 * @param chapter_id
	 * @return
	 */
	public static final String getSingleChapterPath(String book_id,String chapter_id){
		// Book "12" and chapter "34" give root + "12/34.txt", the same format that
		// getVipChapterPath builds.
		return AppConfig.getDownloadAt()+book_id+"/"+chapter_id+".txt";
	}
	

	/** 获取章节的路径 **/
	public static final String getVipChapterPath(String book_id, String chapter_id) {
		return AppConfig.getDownloadAt() + book_id + "/" + chapter_id + ".txt";
	}

}
