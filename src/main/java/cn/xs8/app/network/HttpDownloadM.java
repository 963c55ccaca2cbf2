package cn.xs8.app.network;

import android.content.Intent;
import android.os.Bundle;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;

/**
 * 书籍下载 以及下载进度广播
 * 
 */
public class HttpDownloadM {

	/**
	 * These are non-final static copies of AppConfig values, and intentToService reads
	 * SERVICE_ACTION_ID on each call, so reassigning it redirects every later request.
	 */
	public static String SERVICE_ACTION_ID = AppConfig.SERVICE_ACTION_ID;
	public static String BROADCAST_ACTION_ID = AppConfig.BROADCAST_ACTION_ID;
	
	/**
	 * 下载书籍（无标题）
	 * 
	 * @param bid
	 */
	public static void downLoadBook(String bid,int config) {
		downLoadBook(bid, "",config);
	}

	/**
	 * The config code is stored on the download record and also sent to the service as the request
	 * code.
	 */
	public static void downLoadBook(String bid, String title,int config) {
		DownloadBook book = new DownloadBook();
		book.setBid(bid);
		book.setTitle(title);
		book.setDownloadConfig(config);
		DataCenterDowload.addDownloadBook(book);
		Book b = DataCenterHelper.getBook(
				Xs8_Application.getGlobeContext(), bid);
		// A stored title that is non-null and non-empty overrides the passed title; otherwise the
		// passed title, possibly empty, stays on the record.
		if(b != null && b.getTitle() != null && !b.getTitle().equals("")){
			DataCenterDowload.updataDownloadBook(bid, b.getTitle(), 0);
		}
		intentToService(bid, config, Todo.DOWNLOAD);
	}
	
	/**
	 * 暂停下载
	 * @param bid
	 */
	public static void  downLoadBookPause(String bid){
		// Pause needs no config, so 0 fills the download code slot.
		intentToService(bid, 0 ,Todo.DOWNLOAD_PAUSE);
	}
	


	/**
	 * 获取下载进度
	 */
	public static final void getDownloadProcess(String bid) {

		intentToService(bid, Integer.MAX_VALUE,Todo.GET_PROGRESS);
	}



	/**
	 * The downloadCode argument carries the download config for DOWNLOAD, 0 for pause and
	 * Integer.MAX_VALUE for progress queries; the service is started from the application context.
	 */
	private static void intentToService(String bid, int downloadCode,int todo) {
		// 开始服务
		Intent outIntent = new Intent(SERVICE_ACTION_ID);
		// 限定本应用的包：隐式的服务 Intent 会被拒绝
		outIntent.setPackage(Xs8_Application.getGlobeContext().getPackageName());
		Bundle bundle = new Bundle();
		new IntentHttpDownloadInfo(bid, downloadCode,todo).writeToIntent(outIntent);
		outIntent.putExtras(bundle);
		Xs8_Application.getGlobeContext().startService(outIntent);
	}

	/**
	 * 包装广播传递的消息
	 * 
	 */
	public static class BroadCastWrap {
		/**
		 * These are the report codes a receiver compares against getReport(), and each one is
		 * distinct.
		 */
		public static final int REPORT_PROGRESS = 15925264;
		public static final int REPORT_DOWNLOAD_CUR = 15925265;
		
		public static final int REPORT_FAIL = 15925296;
		public static final int REPORT_FAIL_BY_COINLESS = 15925297;
		public static final int REPORT_FAIL_BY_NOTLOGN = 15925298;
		
		public static final int REPORT_PAUSE = 15925312;
		
		public static final int REPORT_PAUSE_ALL = 15925328;
		
		public static final int REPORT_SUCESS = 15925280;
		
		/**
		 * writeToBundle and getInfo share these keys, so renaming one breaks reading bundles
		 * written with the old key.
		 */
		private static String key_precess = "process";
		private static String key_bid = "bid";
		private static String key_report = "report";
		
		/**
		 * The report-only constructor leaves these defaults in place: progress 0 and an empty bid.
		 */
		private int process = 0;
		private String bid = "";
		private int report = REPORT_PROGRESS;

		public BroadCastWrap(int report) {
			this.report = report;
		}
		
		public BroadCastWrap(int process,String bid,int report) {
			this.process = process;
			this.bid = bid;
			this.report = report;
		}
		
		public String getBid() {
			return bid;
		}
		

		public int getProcess() {
			return process;
		}
		

		public int getReport() {
			return report;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public void setProcess(int process) {
			this.process = process;
		}

		public void setReport(int report) {
			this.report = report;
		}

		/**
		 * 获取消息
		 * 
		 * @param bundle
		 * @return
		 */
		public static BroadCastWrap getInfo(Bundle bundle) {
			// A missing key reads back as 0 for the ints and null for bid, so a bundle without a
			// bid yields null rather than the empty-string default.
			int process = bundle.getInt(key_precess);
			String bid = bundle.getString(key_bid);
			int report = bundle.getInt(key_report);
			return new BroadCastWrap(process, bid, report);
		}

		/**
		 * 写入包装
		 * 
		 * @return
		 */
		public Bundle writeToBundle() {
			// Writes under the same three keys that getInfo reads, so getInfo(writeToBundle())
			// reproduces the process, bid and report values.
			Bundle b = new Bundle();
			b.putInt(key_precess, process);
			b.putString(key_bid, bid);
			b.putInt(key_report, report);
			return b;
		}

	}
	/**
	 * Service 端 Const
	 *
	 */
	public static class Todo {
		/**
		 * 下载 
		 */
		public static final int DOWNLOAD = 15859713;
		
		/**
		 * 获取 下载进度
		 */
		public static final int GET_PROGRESS = 15859714;
		
		/**
		 * 停止下载
		 */
		public static final int DOWNLOAD_PAUSE = 15859715;
	}
	
	/**
	 * 下载配置
	 *
	 */
	public static class Config{
		/**
		 * 仅下载 免费章节
		 */
		public static final int ONLY_FREE = 15794177;
		/**
		 * 包括付费章节
		 */
		public static final int CONTENT_VIP = 15794178;
		/**
		 * 打Punch
		 */
		public static final int CONTENT_PUNCH  = 15794179;
		
		/**
		 *  均强制 重新加载 ( 打punch, Ziyuan ...)
		 */
		public static final int CONTENT_RELOAD  = 15794180;
	}
}
