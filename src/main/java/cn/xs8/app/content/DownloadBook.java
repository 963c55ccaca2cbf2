/*
 * Tracks one book's download: its id, title, a config value, a progress percentage and a download
 * state that is kept twice, once as an int code and once as a matching display label.
 * setDownloadState is the only way to change the state, and it updates both forms together so they
 * stay in step. getProgress reads the int code and reports a finished download as full progress,
 * whatever value was stored.
 */
package cn.xs8.app.content;

public class DownloadBook {
	private String bid = "";
	private int progress = 0;
	private int download_config = DEFAULT_DOWNLOAD_CONFIG;
	private String title = DEFAULT_DOWNLOAD_TITLE;
	private int inner_download_state = DEFAULT_DOWNLOAD_STATE;
	/**
	 * Starts as the waiting label, which matches inner_download_state because
	 * DEFAULT_DOWNLOAD_STATE and DB_STATE_DOWN_WAITING share the value 0x00ff0050.
	 */
	private String download_state = STATE_DOWN_WAITING;
	public static final int PROGRESS_OK = 100;
	public static final int DEFAULT_DOWNLOAD_CONFIG = 0x00f10001;
	public static final String DEFAULT_DOWNLOAD_TITLE = "";
	public static final int DEFAULT_DOWNLOAD_STATE = 0x00ff0050;
	public static final String STATE_DOWN_WAITING = "等待下载";
	public static final int DB_STATE_DOWN_WAITING = 0x00ff0050;
	public static final String STATE_DOWN_DODWLOADING = "正在下载";
	public static final int DB_STATE_DOWN_DODWLOADING = 0x00ff0040;
	public static final String STATE_DOWN_PAUSH = "已暂停";
	public static final int DB_STATE_DOWN_PAUSH = 0x00ff0030;
	public static final String STATE_DOWN_FAILD = "下载失败";
	public static final int DB_STATE_DOWN_FAILD = 0x00ff0020;
	public static final String STATE_DOWN_FINASH = "下载完成";
	public static final int DB_STATE_DOWN_FINASH = 0x00ff0010;

	public String getBid() {
		return bid;
	}

	public int getDownloadConfig() {
		return download_config;
	}

	public String getDownloadState() {
		return download_state;
	}

	public int getInnerDownloadState() {
		return inner_download_state;
	}

	public int getProgress() {
		// A finished download reports 100 even if setProgress was never called or stored a lower
		// value. For example, progress 40 with state DB_STATE_DOWN_FINASH yields 100.
		if (getInnerDownloadState()==DB_STATE_DOWN_FINASH) {
			return 100;
		}else {
			return progress;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setDownloadConfig(int download_config) {
		this.download_config = download_config;
	}

	public void setDownloadState(int download_state) {
		this.inner_download_state = download_state;
		// A code outside the five DB_STATE constants is still stored in inner_download_state, but
		// no case matches it, so the label keeps its previous value.
		switch (inner_download_state) {
		case DB_STATE_DOWN_WAITING:
			this.download_state = STATE_DOWN_WAITING;
			break;
		case DB_STATE_DOWN_DODWLOADING:
			this.download_state = STATE_DOWN_DODWLOADING;
			break;
		case DB_STATE_DOWN_PAUSH:
			this.download_state = STATE_DOWN_PAUSH;
			break;
		case DB_STATE_DOWN_FAILD:
			this.download_state = STATE_DOWN_FAILD;
			break;
		case DB_STATE_DOWN_FINASH:
			this.download_state = STATE_DOWN_FINASH;
			break;
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
