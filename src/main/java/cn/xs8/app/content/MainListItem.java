/*
 * Holds one entry of a main list: a title, image url, description, click url and color, where
 * setClickurl normalizes the click url.
 */
package cn.xs8.app.content;

public class MainListItem {
	private String title = "", imgurl = "", contentdescription = "", clickurl = "";
	private int color = 0;

	public String getClickurl() {
		return clickurl;
	}

	public int getColor() {
		return color;
	}

	public String getContentdescription() {
		return contentdescription;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setClickurl(String clickurl) {
		// Appends "?client_auth=" unless the url already ends with it, so "/book/1" becomes
		// "/book/1?client_auth=", and passing that result again leaves it unchanged. A null
		// argument throws NullPointerException.
		if (!clickurl.endsWith("?client_auth="))
			clickurl += "?client_auth=";
		this.clickurl = clickurl;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setContentdescription(String contentdescription) {
		this.contentdescription = contentdescription;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "title:" + title + ",imgurl" + imgurl +",clickurl"+clickurl+ ",contentdescription" + contentdescription;
	}

}
