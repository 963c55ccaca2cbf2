/*
 * Runs a background Android service that downloads book chapters, driven by start intents that
 * queue a book, ask for its progress or ask to pause it. onStart fills mDownQueue and starts a
 * single DownLoadPool thread. That thread takes the head of the queue, reads its local catalogue,
 * groups missing chapter ids into comma-joined batches, fetches or buys each batch, and broadcasts
 * a percentage. The book then leaves the queue for mFailQueue, mPauseQueue or nowhere on success,
 * with the outcome broadcast, saved through DataCenterDowload and shown as a notification. When
 * the queue is empty the thread stops the service.
 */
package cn.xs8.app.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import app.comment.R;

import cn.xs8.app.activity.Xs8_DownloadActivity;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpDownloadService extends Service {
	/**
	 * Shared by all instances and filled lazily by getTelephonyManager.
	 */
	private static TelephonyManager tm = null; // 电话属性
	/**
	 * The head of mDownQueue is the book the worker is on; this list's monitor guards putDownload
	 * and the bulk move in checkNetwork.
	 */
	List<DownlodInfo> mDownQueue = new ArrayList<DownlodInfo>();
	List<DownlodInfo> mPauseQueue = new ArrayList<DownlodInfo>();
	List<DownlodInfo> mFailQueue = new ArrayList<DownlodInfo>();
	/**
	 * Holds bids, not entries; a request is consumed by checkIsRequestPause or cancelled by a
	 * CONTENT_RELOAD in putDownload.
	 */
	List<String> mRequsetPause = new ArrayList<String>();
	/**
	 * Comma-joined chapter id batches for the book being downloaded only, free ones here and VIP
	 * ones in tidsVip.
	 */
	List<String> tids = new ArrayList<String>();
	List<String> tidsVip = new ArrayList<String>();
	DownLoadPool mPool = new DownLoadPool();

	/**
	 * Batch size limit for chapter ids per request; mTimeSleep is the pause in milliseconds
	 * between batches and between worker loops.
	 */
	int DownLoadChapterMax = 15;
	int mTimeSleep = 100;
	private static final String MSG_NOT_LOGIN = "您没有登录，不可以下载VIP章节";
	private static final String MSG_COIN_LESS = AppConfig.COBIN_NAME + "不足";
	private static final String MSG_TIME_OUT = "网络连接超时";
	private static final String MEG_USER_NOT_VIP = "您当前不是VIP，不能下载VIP章节";

	NotificationManager m_NotificationManager = null;
	/**
	 * One Notification object is reused for every book, so each showNotiface call overwrites its
	 * fields.
	 */
	Notification m_Notification = new Notification();

	@Override
	public void onCreate() {
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		// The pause queue and pending pause requests are left as they are.
		mDownQueue.clear();
		mFailQueue.clear();
		tids.clear();
		tidsVip.clear();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			IntentHttpDownloadInfo info = IntentHttpDownloadInfo
					.getInfo(intent);
			// An intent with no bid skips the switch but can still start the worker below.
			if (info.getBid() != null && !info.getBid().equals("")) {
				switch (info.getTodo()) {
				case HttpDownloadM.Todo.DOWNLOAD:
					// 添加下载项
					putDownload(new DownlodInfo(info.getBid(), info
							.getDownloadCode()));
					break;
				case HttpDownloadM.Todo.GET_PROGRESS:
					// 检查是否存在
					if (info.getDownloadCode() == HttpDownloadM.Config.ONLY_FREE) {
						toSendSize(info.getBid(), false);
					} else {
						toSendSize(info.getBid(), true);
					}
					break;
				case HttpDownloadM.Todo.DOWNLOAD_PAUSE:
					// 暂停下载
					mRequsetPause.add(info.getBid());
					break;
				}
			}
			// Only one pool thread runs at a time. end is cleared here, before the thread starts,
			// and run() sets it again once the queue is empty.
			if (mPool.end) {
				mPool.end = false;
				new Thread(mPool).start();
			}
		}
	}

	protected void putDownload(DownlodInfo downlodInfo) {
		boolean isExist = false;
		int i = 0;
		synchronized (mDownQueue) {
			// Reload path: a failed or paused entry is moved back with its own stored
			// downloadCode, and a pending pause request is simply cancelled because the book is
			// still queued. Otherwise the mode saved for the book in DataCenterDowload replaces
			// the given one, and the entry is appended without checking mDownQueue for the same
			// bid.
			if (downlodInfo.downloadCode == HttpDownloadM.Config.CONTENT_RELOAD) {
				for (i = 0; i < mFailQueue.size(); i++) {
					if (mFailQueue.get(i).bid.equals(downlodInfo.bid)) {
						mDownQueue.add(mFailQueue.remove(i));
						return;
					}
				}
				for (i = 0; i < mPauseQueue.size(); i++) {
					if (mPauseQueue.get(i).bid.equals(downlodInfo.bid)) {
						mDownQueue.add(mPauseQueue.remove(i));
						return;
					}
				}
				for (i = 0; i < mRequsetPause.size(); i++) {
					if (mRequsetPause.get(i).equals(downlodInfo.bid)) {
						mRequsetPause.remove(i);
						return;
					}
				}
				DownloadBook book = DataCenterDowload
						.getBook(downlodInfo.bid);
				if (book != null) {
					if (downlodInfo.downloadCode != book.getDownloadConfig()) {
						downlodInfo.downloadCode = book.getDownloadConfig();
					}
				}
				mDownQueue.add(downlodInfo);
				return;
			}
			// 检查是否正在下载
			for (int j = 0; j < mDownQueue.size(); j++) {
				if (mDownQueue.get(j).bid.equals(downlodInfo.bid)) {
					isExist = true;
				}
			}
			// 检查是否暂停
			for (i = 0; i < mPauseQueue.size(); i++) {
				if (mPauseQueue.get(i).bid.equals(downlodInfo.bid)) {
					DownlodInfo now = mPauseQueue.remove(i);
					mDownQueue.add(now);
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				mDownQueue.add(downlodInfo);
			}
		}
	}

	/**
	 * Broadcasts REPORT_PROGRESS with a ready percentage; the boolean overload below first works
	 * the percentage out from disk.
	 */
	protected void toSendSize(String bid, int size) {
		Bundle bundle = new HttpDownloadM.BroadCastWrap(size, bid,
				HttpDownloadM.BroadCastWrap.REPORT_PROGRESS).writeToBundle();
		if (bundle != null) {
			toSendBroadcast(bundle);
		}
	}

	protected void toSendSize(String bid, boolean isWithVip) {
		int size = getBookPrecent(bid, isWithVip);

		toSendSize(bid, size);
	}

	protected void toSendBroadcast(int report) {
		toSendBroadcast(report, null);
	}

	protected void toSendBroadcast(int report, String bid) {
		HttpDownloadM.BroadCastWrap mOut = new HttpDownloadM.BroadCastWrap(report);
		// The bid is attached only when it is non-empty.
		if (bid != null && !bid.equals("")) {
			mOut.setBid(bid);
		}
		Bundle bundle = mOut.writeToBundle();
		if (bundle != null) {
			toSendBroadcast(bundle);
		}
	}

	protected void toSendBroadcast(Bundle bundle) {
		// Every broadcast goes out under HttpDownloadM.BROADCAST_ACTION_ID, with the wrapped
		// Bundle as extras.
		Intent mIntent = new Intent(HttpDownloadM.BROADCAST_ACTION_ID);
		mIntent.putExtras(bundle);
		sendBroadcast(mIntent);
	}

	private void downloadFail(DownlodInfo downLoadI, String errMessage) {
		// Removing the entry first lets startDown move to the next book; keeping it in mFailQueue
		// lets a later CONTENT_RELOAD revive it.
		mDownQueue.remove(downLoadI);
		mFailQueue.add(downLoadI);
		bookDownloadFail(downLoadI.bid);
		this.showNotiface(downLoadI.bid, false, errMessage);
		DataCenterDowload.updataDownloadBook(downLoadI.bid, null,
				DownloadBook.DB_STATE_DOWN_FAILD);
	}

	protected void bookDownloadFail(String bid) {
		Bundle bundle = new HttpDownloadM.BroadCastWrap(100, bid,
				HttpDownloadM.BroadCastWrap.REPORT_FAIL).writeToBundle();
		if (bundle != null) {
			toSendBroadcast(bundle);
		}
	}

	protected boolean checkNetwork() {
		// Without a network every queued book becomes failed and the batches are dropped, so the
		// worker finds an empty queue and ends; callers in down() just return on false.
		if (!HttpInterface.hasNetwork()) {
			synchronized (mDownQueue) {
				mFailQueue.addAll(mDownQueue);
				mDownQueue.clear();
				tids.clear();
				tidsVip.clear();
				toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE_ALL);
				System.gc();
			}
			int i = 0;
			// 更新数据中心
			for (i = 0; i < mFailQueue.size(); i++) {
				DataCenterDowload.updataDownloadBook(mFailQueue.get(i).bid,
						null, DownloadBook.DB_STATE_DOWN_FAILD);
			}
			return false;
		}
		return true;
	}

	/**
	 * 下载完成
	 * 
	 * @param bid
	 */
	protected void bookDownloadOk(String bid) {
		Bundle bundle = new HttpDownloadM.BroadCastWrap(100, bid,
				HttpDownloadM.BroadCastWrap.REPORT_SUCESS).writeToBundle();
		if (bundle != null) {
			toSendBroadcast(bundle);
		}
	}

	private void downloadOk(DownlodInfo downLoadI) {
		// A finished book goes into no other queue, so a later DOWNLOAD of it adds a fresh entry.
		mDownQueue.remove(downLoadI);

		// 更新界面
		bookDownloadOk(downLoadI.bid);
		this.showNotiface(downLoadI.bid, true, "");
		// 更新数据中心
		DataCenterDowload.updataDownloadBook(downLoadI.bid, null,
				DownloadBook.DB_STATE_DOWN_FINASH);

	}

	/**** 返回书籍下载的百分比 */
	private int getBookPrecent(String bid, boolean isWithVip) {
		// Counts chapters whose file is longer than one byte. Example: 10 chapters, 4 VIP and 5
		// free files present gives (4+5)/10*100 = 90 without VIP and 50 with VIP if no VIP files
		// exist. A null catalogue gives 0, and an empty one gives 0/0 = NaN, which the int cast
		// turns into 0.
		int precent = 0;

		float count = 0;
		float size = 0;

		List<BookCatalogue> catalogues = loadChapter(bid);
		if (catalogues != null) {
			size = catalogues.size();
			// The returned list is emptied as it is read.
			while (!catalogues.isEmpty()) {
				BookCatalogue catalogue = catalogues.remove(0);
				// 不包括VIP时，VIP章节按已完成计算
				if (!isWithVip) {
					if (catalogue.isVip()) {
						count++;
						continue;
					}
				}

				File file = new File(PathUtils.getSingleChapterPath(bid,
						catalogue.getTid()));
				if (file.exists() && (file.length() > 1)) {
					count++;
				}

			}
			precent = (int) (count / size * 100);
		} else {
			System.gc();
		}
		return precent;
	}

	public String getPhoneDeviceId() {
		tm = getTelephonyManager();
		return tm.getDeviceId(); // 取出设备信息(如果是手机就取出手机的唯一标识)
	}

	private TelephonyManager getTelephonyManager() {
		if (tm == null) {
			tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE); // 获取手机的信息
		}
		return tm;
	}

	/**
	 * 获取本地章节信息
	 * 
	 * @param bid
	 * @return BookCatalogue
	 */
	public List<BookCatalogue> loadChapter(String bid) {
		// Stays null when the catalogue file can't be read; callers treat null as "no local
		// catalogue".
		List<BookCatalogue> catalogues = null;
		try {
			catalogues = CatalogueAnalysis
					.analysisInfos(new File(PathUtils.getBookCataloguePath(bid)));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return catalogues;
	}

	class DownLoadPool implements Runnable {
		/**
		 * Shared with onStart: true means no worker thread is running, so onStart may start one.
		 */
		boolean end = true;

		public void end() {
			end = true;
		}

		/**
		 * Downloads one book: it loads or fetches the catalogue, makes sure the book has a stored
		 * title, batches the missing chapters, fetches free batches and then VIP batches by mode,
		 * and finally rescans the disk to decide success or failure.
		 */
		private void down(DownlodInfo downLoadI) {
			float count = 0;
			float size = 0;
			// 直接断网的检查
			if (!checkNetwork()) {
				return;
			}
			// 本函数内查看网络
			String bid = downLoadI.bid;
			toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_DOWNLOAD_CUR, bid);

			// 根据书籍ID获取在本地从文本文件中获取章节信息
			List<BookCatalogue> catalogues = loadChapter(bid);
			if (catalogues == null) {
				// 如果本地获取不到章节信息，那么，从网络上获取在保存到文件中。
				HttpInterfaceWrap.book_chapter_list(bid);
				catalogues = loadChapter(bid);
				// Still no catalogue after the network fetch, so the book fails with the timeout
				// message.
				if (catalogues == null) {
					downloadFail(downLoadI, MSG_TIME_OUT);
					return;
				}
			}

			// 获取本地数据库中书籍的名字，如果没有，则从网上获取其它信息
			Book storedBook = null;
			storedBook = DataCenterHelper.getBook(HttpDownloadService.this, bid);
			// A missing title makes it add a book record and fetch its info; the title is read
			// again from DataCenterHelper just below.
			if (storedBook == null || storedBook.getTitle() == null
					|| storedBook.getTitle().equals("")) {
				DataCenterHelper.addBook(HttpDownloadService.this.getBaseContext(), bid);
				Book br = HttpInterfaceWrap.book_info(bid);
				if (br.isErr()) {
					downloadFail(downLoadI, MSG_TIME_OUT);
					return;
				}
			}
			DataCenterDowload.updataDownloadBook(
					bid,
					DataCenterHelper.getBook(HttpDownloadService.this, bid).getTitle(),
					0);

			// Denominator for progress; VIP chapters skipped in free mode are subtracted from it,
			// so the percentage then covers free chapters only.
			size = catalogues.size();
			// 未下载的字符串
			StringBuffer sb = new StringBuffer();

			StringBuffer sbVip = new StringBuffer();
			// Batches left by a book that was paused or failed are not this book's.
			tids.clear();
			tidsVip.clear();
			if (checkNetwork()) {
				// 遍历目录表
				int countCatoutCount = 0;
				int countVipCoutCount = 0;
				while (!catalogues.isEmpty()) {
					BookCatalogue catalogue = catalogues.remove(0);

					if (catalogue.isVip()) {
						// 只下载免费章节时跳过VIP章节
						if (downLoadI.downloadCode == 15794177) {
							// Dropping skipped chapters from size means 30 free chapters all
							// present give 30/30, that is 100.
							size--;
							continue;
						} else {
							// 本地已经存在了
							File file = new File(PathUtils.getSingleChapterPath(bid, catalogue.getTid()));
							// A file longer than one byte counts as already downloaded and goes
							// into count instead of a batch.
							if (file.exists() && (file.length() > 1)) {
								count++;
								continue;
							}
							// 如果本地不存在，那么添加到下载列表
							// 添加剩余章节

							sbVip.append(catalogue.getTid() + ",");
							countVipCoutCount++; // 在这里统计了
							// A VIP batch is flushed when the counter exceeds DownLoadChapterMax,
							// so with 15 each full VIP batch holds 16 ids; free batches below
							// flush on reaching 15 and hold 15. For ids 7, 8, 9 the buffer
							// "7,8,9," loses its trailing comma and becomes "7,8,9".
							if (countVipCoutCount > DownLoadChapterMax) {
								sbVip.deleteCharAt(sbVip.length() - 1);
								tidsVip.add(sbVip.toString());
								sbVip.delete(0, sbVip.length());
								countVipCoutCount = 0;
							}
						}
					} else {
						// 本地已经存在了
						File file = new File(PathUtils.getSingleChapterPath(bid, catalogue.getTid()));
						if (file.exists() && (file.length() > 1)) {
							count++;
							continue;
						}
						// 如果本地不存在，那么添加到下载列表
						// 添加剩余章节

						sb.append(catalogue.getTid() + ",");
						countCatoutCount++;
						if (countCatoutCount >= DownLoadChapterMax) {

							sb.deleteCharAt(sb.length() - 1);
							tids.add(sb.toString());
							sb.delete(0, sb.length());
							countCatoutCount = 0;
						}
					}

				}

				// Flushes the last partial batch after trimming its trailing comma.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);

					if (sb.length() > 0) {
						tids.add(sb.toString());
						sb.delete(0, sb.length());
					}
				}
				if(sbVip.length()>0){
					sbVip.deleteCharAt(sbVip.length() -1);
					if(sbVip.length()>0){
						tidsVip.add(sbVip.toString());
						sbVip.delete(0, sbVip.length());
					}
					
				}
				// 下载免费章节
				while (!tids.isEmpty()) {
					String tidString = tids.remove(0);
					// The network and then a pending pause are checked before each batch, so a
					// pause takes effect between batches and moves the entry to mPauseQueue.
					if (!checkNetwork()) {
						return;
					}
					if (checkIsRequestPause(downLoadI)) {
						toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE, bid);
						System.gc();
						return;
					}
					if (!HttpInterfaceWrap.book_chapter_get(bid, tidString)
							.isErr()) {
						// Only a successful batch adds its id count, for example "12,13,14" adds
						// 3; a failed batch is left for the final disk check.
						count += tidString.split(",").length;
					}
					// For example, 30 chapters done of 40 sends 75.
					toSendSize(bid, (int) (count / size * 100));
					// 休息片刻
					sleepsometime(true);
				}
				// 打包VIP

				if (downLoadI.downloadCode == 15794178) {
					while (!tidsVip.isEmpty()) {
						String tidString = tidsVip.remove(0);
						if (!checkNetwork()) {
							tids.clear();
							tidsVip.clear();
							return;
						}
						if (checkIsRequestPause(downLoadI)) {
							toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE, bid);
							System.gc();
							return;
						}
						// 打包购买
						if (GeneralUtil
								.isLogin(getApplicationContext())) {
							Book br = HttpInterfaceWrap.book_Get_Vip(bid,
									tidString, GeneralUtil
											.getUid(getApplicationContext()));
							if (!br.isErr()) {
								count += tidString.split(",").length;
							}else{
								if (br.getErr_code() == -1021) {
									downloadFail(downLoadI,MSG_COIN_LESS);
									System.gc();
									return;
								}else if(br.getErr_code() == -1040||br.getErr_code() == -1041){
									downloadFail(downLoadI,MEG_USER_NOT_VIP);
									System.gc();
									return;
								}
							}

						} else {
							tids.clear();
							tidsVip.clear();
							downloadFail(downLoadI, MSG_NOT_LOGIN);

							System.gc();
							DataCenterDowload.updataDownloadBook(bid, null,
									DownloadBook.DB_STATE_DOWN_FAILD);
							return;
						}
						toSendSize(bid, (int) (count / size * 100));
						// 休息片刻
						sleepsometime(true);
					}

				} else if (downLoadI.downloadCode == 15794179) {

					// 买章节,并下载
					while (!tidsVip.isEmpty()) {
						String tidString = tidsVip.remove(0);
						if (!checkNetwork()) {
							return;
						}
						if (checkIsRequestPause(downLoadI)) {
							toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE, bid);
							System.gc();
							return;
						}
						// 逐章购买
						if (!HttpInterfaceWrap.book_punch(bid, tidString)
								.isErr()) {

							count += tidString.split(",").length;
						}
						toSendSize(bid, (int) (count / size * 100));
						// 休息片刻
						sleepsometime(true);
					}

				}
				tids.clear();
				tidsVip.clear();

				System.gc();
				// The result comes from rescanning the disk, not from the counters: any code other
				// than ONLY_FREE needs every chapter, VIP included, and anything short of 100
				// percent fails with the timeout message.
				if (downLoadI.downloadCode != HttpDownloadM.Config.ONLY_FREE) {
					if (getBookPrecent(bid, true) == 100) {
						downloadOk(downLoadI);
					} else {
						downloadFail(downLoadI, MSG_TIME_OUT);
					}
				} else {
					if (getBookPrecent(bid, false) == 100) {
						downloadOk(downLoadI);
					} else {
						downloadFail(downLoadI, MSG_TIME_OUT);
					}
				}
			}
		}

		private void sleepsometime(boolean isDoGc) {
			try {
				if (isDoGc) {
					System.gc();
				}
				Thread.sleep(mTimeSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			end = false;
			while (!end) {
				sleepsometime(false);
				startDown();
			}
			toDoEnd();
			end = true;
		}

		public void startDown() {
			if (mDownQueue.size() == 0) {
				end();
				return;
			}
			// 当前工作的是第一个人
			DownlodInfo dlDownlodInfo = mDownQueue.get(0);
			if (dlDownlodInfo.bid == null || dlDownlodInfo.bid.equals("")) {
				// An entry without a bid is failed without calling down().
				downloadFail(dlDownlodInfo, "");
			} else {
				down(dlDownlodInfo);
			}
		}

		public void toDoEnd() {
			stopSelf();
		}

	}

	/**
	 * One entry per queued book; the queues are searched by bid, while List.remove matches the
	 * entry object itself.
	 */
	private class DownlodInfo {
		String bid = "";
		/**
		 * downloadCode HttpDownloadM.Config.ONLY_FREE is the mode in which down() skips VIP chapters.
		 */
		int downloadCode = HttpDownloadM.Config.ONLY_FREE;

		protected DownlodInfo(String bid, int downloadCode) {
			this.bid = bid;
			this.downloadCode = downloadCode;
		}
	}

	// /////////////////////////////////////
	// 检查请求暂停
	protected boolean checkIsRequestPause(DownlodInfo downLoadI) {
		// Called by down() between batches; it consumes the matching request and moves the entry
		// from mDownQueue to mPauseQueue.
		for (int i = 0; i < mRequsetPause.size(); i++) {
			if (mRequsetPause.get(i).equals(downLoadI.bid)) {
				mDownQueue.remove(downLoadI);
				mPauseQueue.add(downLoadI); // 放到暂停列表中
				mRequsetPause.remove(i);
				return true;
			}
		}
		return false;
	}

	public void putPauseRequset(String bid) {
		// 判断是否在队列中
		boolean isFind = false;
		// Adds a bid at most once, unlike onStart's DOWNLOAD_PAUSE case, which appends directly.
		for (int i = 0; i < mRequsetPause.size(); i++) {
			if (mRequsetPause.get(i).equals(bid)) {
				isFind = true;
				break;
			}
		}
		if (!isFind) {
			// 添加请求暂停列表
			mRequsetPause.add(bid);
		}
	}

	// ////////////////////////////通知模块
	/**
	 * 创建一个Notification 显示某本书已经下载完毕
	 */
	public void showNotiface(String bid, boolean isok, String failMessage) {

		m_Notification.icon = R.drawable.icon; // 设置图标
		m_Notification.defaults = Notification.DEFAULT_SOUND;// 声音，震动等方式

		// The numeric bid serves as the notification id and the success intent's request code, so
		// each book has one notification that a later result replaces. Book info is fetched if
		// none is stored, and nothing is shown unless a title exists.
		int id = Integer.parseInt(bid);
		Book book = null;
		if (DataCenterHelper.getBook(this, bid) == null) {
			HttpInterfaceWrap.book_info(bid);
		}
		book = DataCenterHelper.getBook(this, bid);

		booktodo: {
			if (book != null) {
				if (book.getTitle() != null && book.getTitle() != "") {

					PendingIntent mContentIntent = null;

					if (isok) {
						IntentReadbookInfo readInfo = null;

						// With a last-read value the reader opens at getmReadText; otherwise
						// Integer.MAX_VALUE is passed as the position.
						if (book.getmLastRead() != null
								&& !book.getmLastRead().equals("")) {
							readInfo = new IntentReadbookInfo(
									Integer.valueOf(book.getBid()),
									Integer.valueOf(book.getmReadText()));
						} else {
							readInfo = new IntentReadbookInfo(
									Integer.valueOf(book.getBid()),
									Integer.MAX_VALUE);
						}
						Intent intent = new Intent(
								this.getApplicationContext(),
								BookReaderActivity.class);
						readInfo.writeToIntent(intent);

						// FLAG_UPDATE_CURRENT with the per-book request code keeps each book's
						// reader intent separate and refreshes its extras.
						mContentIntent = PendingIntent.getActivity(this, id,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);

						// 用户点击即清除
						m_Notification.flags = Notification.FLAG_AUTO_CANCEL;

						m_Notification.setLatestEventInfo(this, "下载完成", ""
								+ book.getTitle(), mContentIntent);
						m_Notification.tickerText = ""
								+ (book.getTitle() + "下载完成");
					} else {
						// Failure notifications all open the download activity with request code
						// 0.
						mContentIntent = PendingIntent.getActivity(
								this,
								0,
								new Intent(this.getApplicationContext(),
										Xs8_DownloadActivity.class), 0);
						m_Notification.setLatestEventInfo(this, "下载失败,"+failMessage, ""
								+ book.getTitle(), mContentIntent);
						m_Notification.tickerText = ""
								+ (book.getTitle() + "下载失败");
					}
					// 发出消息

					getNotificationManager().notify(id, m_Notification);
					break booktodo;
				}
			}
		}
	}

	private NotificationManager getNotificationManager() {
		// Looked up once and cached for later notifications.
		if (m_NotificationManager == null) {
			m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return m_NotificationManager;
	}
}
