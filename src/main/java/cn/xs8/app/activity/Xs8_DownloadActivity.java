/*
 * Shows the list of book downloads and keeps it current. Broadcasts for
 * HttpDownloadM.BROADCAST_ACTION_ID are caught by mDownloadRecive, wrapped in a Message and passed
 * to DownloadHandler, which decodes the Bundle into a BroadCastWrap and updates mAdapter according
 * to the report type. The list is reloaded from DataCenterDowload in initUI, on every onResume and
 * after each bulk delete. The receiver is registered in onCreate and unregistered in onDestroy, so
 * updates arrive only while the activity exists.
 */
package cn.xs8.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import app.comment.R;

import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.ui.adapter.DownloadBookAdapter;

import java.util.ArrayList;

/**
 * 下载管理
 */
public class Xs8_DownloadActivity extends Xs8_BaseActivity implements AdapterView.OnItemClickListener{
	ListView mDownList;
	DownloadBookAdapter mAdapter;
	DownloadHandler mHandler;
	/**
	 * The only what value DownloadHandler acts on; any other message just falls through to the
	 * superclass.
	 */
	private static final int MSG_RECIVE_SIZE =0xFF000001;
	@Override
	protected int getLayout() {
		return R.layout.xs8_download_manage;
	}
	void initUI() {
		setNavTitle("下载管理"); 
		mDownList = (ListView) findViewById(R.id.xs8_download_manage_list);
		(findViewById(R.id.download_clear_finash)).setOnClickListener(this);
		(findViewById(R.id.download_clear_all)).setOnClickListener(this);
		(findViewById(R.id.download_start_all)).setOnClickListener(this);
		
		mAdapter = new DownloadBookAdapter(this);
		mDownList.setAdapter(mAdapter);
		mDownList.setOnItemClickListener(this);
		ArrayList<DownloadBook> data = DataCenterDowload.getAllBook();
		mAdapter.setDataSet(data);
	}

	
	
	
	
	
	
	/**
	 * Created with the no-argument Handler constructor in onCreate, so it is bound to the main
	 * thread's Looper and all adapter updates from broadcasts run there.
	 */
	static final class DownloadHandler extends Handler {

		Xs8_DownloadActivity activity;

		public DownloadHandler(Xs8_DownloadActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECIVE_SIZE:
				if(msg.obj!=null && msg.obj instanceof Bundle){
					HttpDownloadM.BroadCastWrap wrap = HttpDownloadM.BroadCastWrap.getInfo((Bundle)msg.obj);
					switch(wrap.getReport()){
					case HttpDownloadM.BroadCastWrap.REPORT_DOWNLOAD_CUR:
						activity.mAdapter.setCurentDownloading(wrap.getBid());
						break;
					case HttpDownloadM.BroadCastWrap.REPORT_PROGRESS:
						// Progress reports with a negative value or no book id are dropped.
						if(wrap.getProcess()>=0&&wrap.getBid()!=null){
							
							activity.mAdapter.updataProgressPosition(wrap.getBid(), wrap.getProcess());
							System.out.println("Xs8_DownloadActivity-->progress"+wrap.getProcess());
						}
						break;
					case HttpDownloadM.BroadCastWrap.REPORT_PAUSE:
						activity.mAdapter.setCurrentPause(wrap.getBid());
						break;
					case HttpDownloadM.BroadCastWrap.REPORT_SUCESS:
						// Success forces the row to 100 and also writes the finished state through
						// DataCenterDowload, so a later reload from getAllBook still shows the
						// book as done.
						activity.mAdapter.updataProgressPosition(wrap.getBid(), 100);
						DataCenterDowload.updataDownloadBook(wrap.getBid(), null, 
								DownloadBook.DB_STATE_DOWN_FINASH);
						break;
					case HttpDownloadM.BroadCastWrap.REPORT_PAUSE_ALL:
						activity.mAdapter.updataAllPause();
						break;
					case HttpDownloadM.BroadCastWrap.REPORT_FAIL:
						activity.mAdapter.setCurrentState(wrap.getBid(),DownloadBook.DB_STATE_DOWN_FAILD);
						break;
					default:break;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	
	
	BroadcastReceiver mDownloadRecive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			// Broadcasts without extras are ignored; the extras Bundle is the whole payload that
			// the handler decodes.
			if(data!=null){
				Message msg =  Message.obtain();
				msg.what = MSG_RECIVE_SIZE;
				msg.obj= data;
				mHandler.sendMessage(msg);
			}
		}	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		// mHandler must exist before the receiver is registered, because onReceive posts straight
		// to it.
		mHandler = new DownloadHandler(this);
		showTopNavBack(true);
		registerReceiver(mDownloadRecive, new IntentFilter(HttpDownloadM.BROADCAST_ACTION_ID));
		initUI();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mDownloadRecive);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Reloads from the data store each time the screen comes back, so rows changed elsewhere
		// show up.
		ArrayList<DownloadBook> data = DataCenterDowload.getAllBook();
		mAdapter.setDataSet(data);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.download_clear_finash) {
			delHasDownload();
		} else if (id == R.id.download_clear_all) {
			delAll();
		} else if (id == R.id.download_start_all) {
			startAll();
		}
		
		
		
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view.getTag()!=null&&view.getTag() instanceof DownloadBook){
			DownloadBook book = (DownloadBook) view.getTag();
			// Order matters: a book at progress 100 opens in the reader whatever its state text
			// says. Only after that is the "正在下载" text checked for a pause, and then the paused,
			// failed and waiting states for a restart.
			if(book.getProgress() == 100){
				intentToReader(book.getBid(), null);
				
			}else if(book.getDownloadState().equals("正在下载")){
				//如果已经 开启下载则暂停
				HttpDownloadM.downLoadBookPause( book.getBid());
			}else if(book.getInnerDownloadState() == DownloadBook.DB_STATE_DOWN_PAUSH
					||book.getInnerDownloadState() == DownloadBook.DB_STATE_DOWN_FAILD
					|| book.getInnerDownloadState() == DownloadBook.DB_STATE_DOWN_WAITING){
				HttpDownloadM.downLoadBook(book.getBid(), 
						HttpDownloadM.Config.CONTENT_RELOAD);
				// The row is marked waiting locally so the list changes at once, before any
				// broadcast arrives.
				book.setDownloadState(DownloadBook.DB_STATE_DOWN_WAITING);
				mAdapter.notifyDataSetChanged();
				
			}
			
		}
		
	}
	/**
	 * 删除所有下载的书 
	 */
	public void delAll() {
		DataCenterDowload.delAll();
		ArrayList<DownloadBook> all = DataCenterDowload.getAllBook();
		mAdapter.setDataSet(all);
	}
	/**
	 * 删除所有下载完成的书
	 */
	public void delHasDownload() {
		// Deletes by bid while reading the adapter's old list, then reloads once at the end so the
		// list matches the store again.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if(mAdapter.getData(i).getProgress()==100){
				DataCenterDowload.delDownloadBook(mAdapter.getData(i).getBid());
			}
			
		}
		ArrayList<DownloadBook> all = DataCenterDowload.getAllBook();
		mAdapter.setDataSet(all);
	}
	/**
	 * 重新下载进度为100且标题为空的书籍
	 */
	public void startAll() {
		// The toast only informs; with no rows the loop below does nothing.
		if(mAdapter.getCount() == 0){
			showText("当前没有未下载书籍");
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Each matching record is deleted before its new download starts, and its bid and
			// config are read from the adapter's list, which is not reloaded here.
			if(mAdapter.getData(i).getProgress() ==100 && mAdapter.getData(i).getTitle().equals("")){
				//第二次去加载
				DataCenterDowload.delDownloadBook(mAdapter.getData(i).getBid());
				HttpDownloadM.downLoadBook(mAdapter.getData(i).getBid(), 
						mAdapter.getData(i).getDownloadConfig());
			}
		}
	}
}
