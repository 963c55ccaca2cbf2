/*
 * Holds objects shared across the whole app: a joke holder for error pages and the image loader's
 * display options for three kinds of image.
 */
package cn.xs8.app.global;

import app.comment.R;

import cn.xs8.app.reader.util.ReadAJoke;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局共享的对象：出错页的笑话与图片加载参数。
 */
public class GlobalValues {

	/**
	 * Null until some other code assigns it.
	 */
	public static ReadAJoke joke;

	/** 书籍封面 */
	public static DisplayImageOptions options = build(R.drawable.covericon);

	/** 首页列表图片 */
	public static DisplayImageOptions mainlist_options = build(R.drawable.main_item_loading);

	/** 用户头像 */
	public static DisplayImageOptions avatar = build(R.drawable.avatar);

	/**
	 * The same placeholder stands for loading, an empty URI and a failed load. Images are cached
	 * both in memory and on disk.
	 */
	private static DisplayImageOptions build(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
