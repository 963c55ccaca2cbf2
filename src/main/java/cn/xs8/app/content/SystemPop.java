/*
 * Holds a system popup's text, image, link and show flag, all as strings that default to empty.
 */
package cn.xs8.app.content;


public class SystemPop extends BeanParent {
	private String txt = "";
	private String img = "";
	private String link = "";
	private String show = "";

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getShow() {
		return show;
	}

	public String getTxt() {
		return txt;
	}

	public boolean isShow() {
		// The check is case-sensitive: only exactly "true" counts, so "True" or the default empty
		// string give false.
		return show.equals("true");
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
