/*
 * Holds one category of a main list: a title, an image url, a color int and its items.
 */
package cn.xs8.app.content;

import java.util.ArrayList;

public class MainListCategroy {
	private String title = "", imgurl = "";
	private int color = 0;
	/**
	 * Public and initially empty; callers add items directly, since no accessor wraps it.
	 */
	public ArrayList<MainListItem> mList = new ArrayList<MainListItem>();

	public int getColor() {
		return color;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
