/*
 * Holds what is known about the last book read: whether there is one, its title, bid and tid, a
 * preRead string, a cover path and whether that cover exists, a url, an image id and the last read
 * time. The fields are independent, and no setter checks or updates another, so isCoverExist is
 * not derived from coverPath.
 */
package cn.xs8.app.content;

public class LastReaderInfo {
	private boolean isReader = false;
	private String title = "";
	private String bid = "";
	private String tid = "";
	private String preRead = "";
	private String coverPath = "";
	/**
	 * Stays 0 until setLastReadTime is called; the unit is whatever the caller stores.
	 */
	private long lastReadTime = 0l;
	private boolean isCoverExist = false;
	private String url = "";
	private int imgId = 0;

	public String getBid() {
		return bid;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public int getImgId() {
		return imgId;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public String getPreRead() {
		return preRead;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCoverExist() {
		return isCoverExist;
	}

	public boolean isReader() {
		return isReader;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setCoverExist(boolean isCoverExist) {
		this.isCoverExist = isCoverExist;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setPreRead(String preRead) {
		this.preRead = preRead;
	}

	public void setReader(boolean isReader) {
		this.isReader = isReader;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
