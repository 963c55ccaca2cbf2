/*
 * Runs the home screen: three "recently read" slots, a book list under a header with a navigation
 * bar, a daily check-in button and an app update check. onCreate loads the GlobeSet settings, then
 * calls initView, initContent and initListener in that order, because each step uses views or
 * objects the one before it created. The slots are filled with built-in default books, then
 * overwritten from the local database, then drawn. Scrolling, the check-in reply and the version
 * reply all change the UI, and mHandler carries three message kinds for scroll checks, the
 * check-in label and the update dialog.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.AppVersion;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.LastReaderInfo;
import cn.xs8.app.content.MainListCategroy;
import cn.xs8.app.content.UserPunch;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.MainListContentAnalysis;
import cn.xs8.app.reader.util.PpUtils;
import cn.xs8.app.reader.wrap.AssertFileReader;
import cn.xs8.app.ui.adapter.MainListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Xs8_MainActivity extends Xs8_BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /*
     * View
     */
    View mListViewHeader;
    RelativeLayout mLayoutContent;

    /*
     * ListView
     */
    ListView mList;
    MainListAdapter mListAdapter;
    /**
     * Categories parsed from the raw list resource. The bangdan and categroy nav buttons read the
     * item counts of entries 0 and 1 to work out where to scroll.
     */
    ArrayList<MainListCategroy> mListData;
    // Nav
    View mListNav;
    /**
     * Pinned copy of the nav bar, shown once the real nav bar inside the list header scrolls up to
     * or past it. Its buttons work the same as the real ones.
     */
    View mListNavFloat;
    /**
     * Reused buffers for getLocationOnScreen. Index 1 holds the on-screen y coordinate that the
     * float checks compare.
     */
    int[] mListNavPosition = new int[2];
    int[] mListNavFloatPosition = new int[2];

    /*
     * 数据
     */
    ArrayList<Book> books;

    /**
     * Tracks whether the floating nav is shown, so onScroll calls setVisibility only when the
     * state actually changes.
     */
    boolean isFloat = false;

    LastReaderInfo mLastReaderInfo01, mLastReaderInfo02, mLastReaderInfo03;
    /**
     * Holds the three slot objects so updataLastReaderFromDb can fill them by index. At field
     * initialisation the named fields are still null, so updataLastReaderInfo rebinds all three
     * entries before any use.
     */
    LastReaderInfo[] mLastReaderInfos = {mLastReaderInfo01, mLastReaderInfo02, mLastReaderInfo03};

    // 配置文件
    GlobeSet mSet;
    // 是否为首次使用
    boolean isFirstUseMain = false;

    /**
     * Negative message codes keep these apart from what == 0, which mHandler uses for the update
     * prompt.
     */
    private static final int MSG_LIST_SCROLL = -0xFFFFFF; // 滚动监听处理
    private static final int MSG_PUNCH = -0xFFFFFE; // 签到处理

    /**
     * 滚动监听处理
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LIST_SCROLL:
                    mListNav.getLocationOnScreen(mListNavPosition);
                    mListNavFloat.getLocationOnScreen(mListNavFloatPosition);
                    // A smaller y is higher on screen. If the real nav sits at y=120 and the float
                    // at y=150, the real bar has scrolled past the pin point and the float is
                    // shown.
                    if (mListNavPosition[1] <= mListNavFloatPosition[1]) {
                        mListNavFloat.setVisibility(View.VISIBLE);
                        isFloat = true;
                    } else {
                        mListNavFloat.setVisibility(View.INVISIBLE);
                        isFloat = false;
                    }
                    break;
                case MSG_PUNCH:
                    TextView btnPunch = (TextView) findViewById(R.id.main_btn_qiandao);
                    // The day count comes from the stored settings, so this message must be sent
                    // after mSet has recorded the check-in.
                    btnPunch.setText("已签到" + mSet.getPunchCount() + "天，点此领取VIP书籍");
                    break;
                // Update prompt. arg1 carries the force flag and obj carries the download link.
                case 0:
                    // Stored in fields because the dialog button listeners read url later, when
                    // the user taps.
                    force = msg.arg1;
                    url = (String) msg.obj;
                    // A force value of 0 gives an optional dialog with a cancel button. Any other
                    // value gives a dialog that allows only updating or quitting the app.
                    if (force == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Xs8_MainActivity.this);
                        builder.setTitle("软件更新");
                        builder.setMessage(AppConfig.APP_NAME + "有新的更新，是否更新？");
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                // Opens the link through ACTION_VIEW, so whichever app handles the
                                // URL does the download.
                                it.setData(Uri.parse(url));
                                startActivity(it);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Xs8_MainActivity.this);
                        builder.setTitle("软件更新");
                        builder.setMessage(AppConfig.APP_NAME + "有新的更新，该版本将停止使用");
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                it.setData(Uri.parse(url));
                                startActivity(it);
                            }
                        });
                        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Quitting ends this app's whole process, not just this screen.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        // With this set, the back key cannot dismiss the forced-update dialog, so
                        // the user has to choose update or exit.
                        builder.setCancelable(false);
                        builder.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private int force;
    private String url;
    private String version;

    /**
     * Chooses a default book that no earlier slot in the current drawing pass already shows.
     * mLastReadMap holds those bids. For example, if slot 1 shows a read book X and slot 2 is
     * unread, default 01 is missing from the map and is returned. Slot 3 then finds X and 01 in
     * the map and gets 02. Book 03 is returned when both 01 and 02 are taken.
     */
    private LastReaderInfo getDefaultRead() {
        // 当第一个已经插入了 插入第二个
        if (!mLastReadMap.containsKey(AppConfig.INNER_BOOK_01_BID)) {
            return getLastReaderInfo01();
        } else if (!mLastReadMap.containsKey(AppConfig.INNER_BOOK_02_BID)) {
            return getLastReaderInfo02();
        }
        // 都被阅读过 就阅读最后一本
        return getLastReaderInfo03();
    }

    private void initContent() {
        // 设置Nav导航
        setNavTitle("我在读...");
        // 最近阅读的内容
        updataLastReaderInfo();
        // The adapter must exist before updataList runs, because updataListData passes the parsed
        // data to mListAdapter.setData.
        mListAdapter = new MainListAdapter(getBaseContext(), mList);
        updataList();
        mList.setAdapter(mListAdapter);
        mList.setOnScrollListener(this);
        mList.setOnItemClickListener(this);

        // 检查一遍软件更新
        if (Network.IsHaveInternet(getApplicationContext())) {
            // The update check runs only when a connection is present. Its reply goes to
            // getSysVersionListener.
            new HttpInterfaceTask(this, getSysVersionListener, false)
                    .execute(HttpInterface.TASK_SYS_VERSION_STRING);
        }
    }

    /**
     * Every slot, both nav bars and the shop and check-in buttons send taps to onClick. The update
     * banner gets its listener later, and only for an optional update.
     */
    private void initListener() {
        findViewById(R.id.main_lastreader_item01_content).setOnClickListener(this);
        findViewById(R.id.main_lastreader_item02_content).setOnClickListener(this);
        findViewById(R.id.main_lastreader_item03_content).setOnClickListener(this);
        findViewById(R.id.main_list_nav_tuijian).setOnClickListener(this);
        findViewById(R.id.main_list_nav_bangdan).setOnClickListener(this);
        findViewById(R.id.main_list_nav_categroy).setOnClickListener(this);
        findViewById(R.id.main_list_nav_tuijian_float).setOnClickListener(this);
        findViewById(R.id.main_list_nav_bangdan_float).setOnClickListener(this);
        findViewById(R.id.main_list_nav_categroy_float).setOnClickListener(this);
        findViewById(R.id.main_btn_selfshop_toself).setOnClickListener(this);
        findViewById(R.id.main_btn_selfshop_toshop).setOnClickListener(this);
        findViewById(R.id.main_btn_qiandao).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.xs8_main;
    }

    private void initView() {
        mLayoutContent = (RelativeLayout) findViewById(R.id.main_content);
        mList = (ListView) findViewById(R.id.main_list);
        mListViewHeader = getLayoutInflater().inflate(R.layout.xs8_main_list_header,
                null);
        // The header is added here, before initContent calls setAdapter. Older Android versions
        // require headers to be added before the adapter is set.
        mList.addHeaderView(mListViewHeader);
        mListNav = findViewById(R.id.main_list_nav_content);
        mListNavFloat = findViewById(R.id.main_list_nav_float_content);
        // The floating nav starts hidden. The scroll logic decides later whether to show it.
        mListNavFloat.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The first tap on any handled view hides the first-use tip and saves that, so the tip
        // does not come back.
        if (isFirstUseMain) {
            findViewById(R.id.main_tip_content).setVisibility(View.GONE);
            isFirstUseMain = false;
            mSet.setMainFirstUse(false);
        }

        super.onClick(v);
        int id = v.getId();
        // 最近阅读
        if (id == R.id.main_lastreader_item01_content) {
            if (mLastReaderInfo01.isReader()) {
                intentToReader(mLastReaderInfo01.getBid(),
                        mLastReaderInfo01.getTid());
            } else {
                // An unread slot has no saved tid, so Integer.MAX_VALUE is passed as a string in
                // its place.
                intentToReader(mLastReaderInfo01.getBid(),
                        String.valueOf(Integer.MAX_VALUE));
            }
        } else if (id == R.id.main_lastreader_item02_content) {
            if (mLastReaderInfo02.isReader()) {
                intentToReader(mLastReaderInfo02.getBid(),
                        mLastReaderInfo02.getTid());
            } else {
                intentToReader(mLastReaderInfo02.getBid(),
                        String.valueOf(Integer.MAX_VALUE));
            }
        } else if (id == R.id.main_lastreader_item03_content) {
            if (mLastReaderInfo03.isReader()) {
                intentToReader(mLastReaderInfo03.getBid(),
                        mLastReaderInfo03.getTid());
            } else {
                intentToReader(mLastReaderInfo03.getBid(),
                        String.valueOf(Integer.MAX_VALUE));
            }
        } else if (id == R.id.main_list_nav_tuijian || id == R.id.main_list_nav_tuijian_float) {
            // Scrolls to the first list row after the header rows.
            scrollerToPosition(mList.getHeaderViewsCount());
        } else if (id == R.id.main_list_nav_bangdan_float || id == R.id.main_list_nav_bangdan) {
            int pos = mList.getHeaderViewsCount();
            // Skips the header rows and the first category's items. With 1 header and 6 items,
            // position 7 is used.
            scrollerToPosition(pos + mListData.get(0).mList.size());
        } else if (id == R.id.main_list_nav_categroy || id == R.id.main_list_nav_categroy_float) {
            // Skips the header rows and the first two categories. With 1 header, 6 items and 5
            // items, the position is 12.
            int pos = mList.getHeaderViewsCount() + mListData.get(0).mList.size()
                    + mListData.get(1).mList.size();
            scrollerToPosition(pos);
        } else if (id == R.id.main_btn_selfshop_toshop) {
            intentToWeb(AppConfig.getBookShopIndex());
        } else if (id == R.id.main_btn_selfshop_toself) {
            ActivityM.toBookShelf(this);
            ActivityAnimation.defaultAnimation(this);
        } else if (id == R.id.main_btn_qiandao) {
            // If no check-in has been made yet, it sends one. Otherwise it opens the check-in web
            // page.
            if (mSet.canPunch()) {
                punch();
            } else {
                intentToWeb(AppConfig.getUrlPunch());
            }
        } else if (id == R.id.inner_has_new_version) {
            // Tapping the optional-update banner hides it and raises the same what == 0 prompt
            // that a forced update shows at once.
            findViewById(R.id.inner_has_new_version).setVisibility(View.GONE);
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = versionContent.getForce();
            msg.obj = versionContent.getLink();
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Set by getSysVersionListener. The banner that reads it here only gets its click listener
     * after the field is set.
     */
    AppVersion versionContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mSet = GlobeSet.getInstance(this);
        // Read before the views are built, so onClick, onItemClick and onResume know whether the
        // tip is still pending.
        isFirstUseMain = mSet.isMainFirstUse();
        initView();
        initContent();
        initListener();
    }

    /**
     * Scales each axis on its own to exactly w by h, without keeping the aspect ratio. A 200x100
     * bitmap resized to 100x100 uses scale factors 0.5 and 1.0.
     */
    public static Drawable resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resized = Bitmap
                .createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(resized);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on any list row also ends first-use mode, the same way onClick does.
        if (isFirstUseMain) {
            findViewById(R.id.main_tip_content).setVisibility(View.GONE);
            isFirstUseMain = false;
            mSet.setMainFirstUse(false);
        }
        if (parent == mList && position >= mList.getHeaderViewsCount()) {
            // The list position counts header views, but the adapter does not. With 1 header,
            // position 3 maps to adapter item 2; a tap on the header opens nothing.
            intentToWeb(mListAdapter.getMainListItem(position - mList.getHeaderViewsCount())
                    .getClickurl());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The slots are rebuilt on return to this screen, so a book just read in the reader shows up
     * at once.
     */
    @Override
    protected void onRestart() {
        // 更新最近阅读
        updataLastReaderInfo();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The tip appears again on every resume until a tap ends first-use mode.
        if (isFirstUseMain) {
            findViewById(R.id.main_tip_content).setVisibility(View.VISIBLE);
        }
        super.onResume();

        // If today's check-in is already done, the button label is refreshed with the stored
        // count.
        if (!mSet.canPunch()) {
            mHandler.sendEmptyMessage(MSG_PUNCH);
        }
    }

    /**
     * Shows the floating nav right away and puts the target row just under it. The top offset is
     * the float height minus 2dp. With a 48px bar and a 2dp value of 4px, the row's top lands at
     * y=44, so the two overlap slightly.
     */
    private void scrollerToPosition(int position) {
        mListNavFloat.setVisibility(View.VISIBLE);
        mList.setSelectionFromTop(position, mListNavFloat.getHeight()
                - PpUtils.dip2px(getBaseContext(), 2.0F));
    }

    /**
     * Draws the three slots. Slot 1 falls back to its own default when unread. Slots 2 and 3 swap
     * in getDefaultRead, so the same default book never shows twice. Each drawn slot records its
     * bid in mLastReadMap for the slots after it.
     */
    private void updataLastReadedContent() {
        // item01 最近阅读
        ImageView mLastReadPic01 = (ImageView) findViewById(R.id.main_lastreader_item01_pic);
        TextView mLastReadTitle01 = (TextView) findViewById(R.id.main_lastreader_item01_title);
        TextView mLastReadTime01 = (TextView) findViewById(R.id.main_lastreader_item01_lastreadertime);
        // 是否阅读过
        if (mLastReaderInfo01.isReader()) {

            // Formats the stored last-read timestamp, which is parsed as a long millisecond value,
            // as a date only.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(mLastReaderInfo01.getLastReadTime());
            // put data
            imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo01.getBid()),
                    mLastReadPic01, options);
            mLastReadTitle01.setText(mLastReaderInfo01.getTitle());
            mLastReadTime01.setText(dateString);

            mLastReadMap.put(mLastReaderInfo01.getBid(), mLastReaderInfo01);
        } else {

            // An unread default has no downloaded cover, so its bundled image resource is used.
            mLastReadPic01.setImageResource(mLastReaderInfo01.getImgId());
            mLastReadTitle01.setText(mLastReaderInfo01.getTitle());
            mLastReadTime01.setText("尚未阅读");

            mLastReadMap.put(mLastReaderInfo01.getBid(), mLastReaderInfo01);
        }

        ImageView mLastReadPic02 = (ImageView) findViewById(R.id.main_lastreader_item02_pic);
        TextView mLastReadTitle02 = (TextView) findViewById(R.id.main_lastreader_item02_title);
        TextView mLastReadTime02 = (TextView) findViewById(R.id.main_lastreader_item02_lastreadertime);
        if (mLastReaderInfo02.isReader()) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(mLastReaderInfo02.getLastReadTime());
            imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo02.getBid()),
                    mLastReadPic02, options);

            mLastReadTitle02.setText(mLastReaderInfo02.getTitle());
            mLastReadTime02.setText(dateString);

            mLastReadMap.put(mLastReaderInfo02.getBid(), mLastReaderInfo02);
        } else {
            // The field itself is replaced, so a tap on slot 2 in onClick opens the substituted
            // default book.
            mLastReaderInfo02 = getDefaultRead();
            mLastReadPic02.setImageResource(mLastReaderInfo02.getImgId());
            mLastReadTitle02.setText(mLastReaderInfo02.getTitle());
            mLastReadTime02.setText("尚未阅读");

            mLastReadMap.put(mLastReaderInfo02.getBid(), mLastReaderInfo02);
        }

        ImageView mLastReadPic03 = (ImageView) findViewById(R.id.main_lastreader_item03_pic);
        TextView mLastReadTitle03 = (TextView) findViewById(R.id.main_lastreader_item03_title);
        TextView mLastReadTime03 = (TextView) findViewById(R.id.main_lastreader_item03_lastreadertime);
        if (mLastReaderInfo03.isReader()) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(mLastReaderInfo03.getLastReadTime());
            imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo03.getBid()),
                    mLastReadPic03, options);
            mLastReadTitle03.setText(mLastReaderInfo03.getTitle());
            mLastReadTime03.setText(dateString);

            mLastReadMap.put(mLastReaderInfo03.getBid(), mLastReaderInfo03);
        } else {
            mLastReaderInfo03 = getDefaultRead();
            mLastReadPic03.setImageResource(mLastReaderInfo03.getImgId());
            mLastReadTitle03.setText(mLastReaderInfo03.getTitle());
            mLastReadTime03.setText("尚未阅读");

            mLastReadMap.put(mLastReaderInfo03.getBid(), mLastReaderInfo03);
        }

        // 清空map
        mLastReadMap.clear();
    }

    /**
     * Scratch set of bids already shown, keyed by bid. It only holds entries during a single
     * updataLastReadedContent pass, which clears it at the end.
     */
    HashMap<String, LastReaderInfo> mLastReadMap = new HashMap<String, LastReaderInfo>();

    private void updataLastReaderFromDb() {
        ArrayList<Book> data = DataCenterHelper.getAllBookByLastRead(this);
        // With no database rows, the slots keep their built-in defaults.
        if (data == null) {
            updataLastReadedContent();
            return;
        }
        if (data.size() == 0) {
            updataLastReadedContent();
            return;
        }

        // filled counts only the filled slots. Books with no read text, or with a last-read time of
        // "0", are skipped and leave their slot on the built-in default. The loop stops once three
        // slots are filled.
        int filled = 0;
        for (int i = 0; i < data.size(); i++) {

            // The slot is picked by filled, not by i, so a skipped book does not use up a slot.
            // filled is always below 3 here because the loop breaks at 3.
            LastReaderInfo info = mLastReaderInfos[filled];
            Book mBook = data.get(i);
            if (mBook.getmReadText() == null || mBook.getmReadText().equals("")
                    || mBook.getmLastReadTime().equals("0")) {

            } else {
                info.setReader(true);
                info.setTitle(mBook.getTitle());
                info.setBid(mBook.getBid());
                info.setTid(mBook.getmReadText());

                // The stored time is text and is parsed into the long value that the date
                // formatting needs.
                info.setLastReadTime(Long.parseLong(mBook.getmLastReadTime()));
                File mCoverFile = new File(AppConfig.getCoverUrl(mBook.getBid()));
                // Only a cover file that already exists on disk is recorded as the slot's cover
                // path.
                if (mCoverFile.exists()) {
                    info.setCoverPath(AppConfig.getCoverUrl(mBook.getBid()));
                    info.setCoverExist(true);
                } else {
                    info.setCoverExist(false);
                }

                filled++;
                if (filled == 3) {
                    break;
                }
            }
        }

        updataLastReadedContent();
    }

    /**
     * Fresh default objects are made on every refresh, so slot data from an earlier pass cannot
     * carry over. The array is rebound to them before the database fill writes into them.
     */
    private void updataLastReaderInfo() {
        mLastReaderInfo01 = getLastReaderInfo01();
        mLastReaderInfo02 = getLastReaderInfo02();
        mLastReaderInfo03 = getLastReaderInfo03();

        mLastReaderInfos[0] = mLastReaderInfo01;
        mLastReaderInfos[1] = mLastReaderInfo02;
        mLastReaderInfos[2] = mLastReaderInfo03;

        updataLastReaderFromDb();
    }

    private void updataList() {
        // The list is parsed only once. Later calls keep the data already loaded.
        if (mListData == null) {
            updataListData();
        }
    }

    private void updataListData() {
        MainListContentAnalysis analysis = new MainListContentAnalysis();
        try {
            // Reads the bundled raw resource as text and parses it into categories. The adapter
            // only receives a non-null, non-empty result. On an I/O failure the stack trace is
            // printed and the adapter gets nothing.
            AssertFileReader reader = new AssertFileReader(getResources()
                    .openRawResource(R.raw.mainlistitem));
            mListData = analysis.analysisInfos(new StringReader(reader.text));
            if (mListData != null) {
                if (mListData.size() != 0) {
                    mListAdapter.setData(mListData);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds slot 1's built-in default: marked as not read, with its cover from a resource id.
     * Each call returns a new object, and the 02 and 03 versions below work the same way.
     */
    public LastReaderInfo getLastReaderInfo01() {
        LastReaderInfo mInfo = new LastReaderInfo();
        mInfo.setReader(false);
        mInfo.setBid(AppConfig.INNER_BOOK_01_BID);
        mInfo.setTitle(AppConfig.INNER_BOOK_01_NAME);
        mInfo.setUrl(AppConfig.INNER_BOOK_01_URL);
        mInfo.setImgId(AppConfig.INNER_BOOK_01_COVER);
        return mInfo;
    }

    public LastReaderInfo getLastReaderInfo02() {
        LastReaderInfo mInfo = new LastReaderInfo();
        mInfo.setReader(false);
        mInfo.setBid(AppConfig.INNER_BOOK_02_BID);
        mInfo.setTitle(AppConfig.INNER_BOOK_02_NAME);
        mInfo.setUrl(AppConfig.INNER_BOOK_02_URL);
        mInfo.setImgId(AppConfig.INNER_BOOK_02_COVER);
        return mInfo;
    }

    public LastReaderInfo getLastReaderInfo03() {
        LastReaderInfo mInfo = new LastReaderInfo();
        mInfo.setReader(false);
        mInfo.setBid(AppConfig.INNER_BOOK_03_BID);
        mInfo.setTitle(AppConfig.INNER_BOOK_03_NAME);
        mInfo.setUrl(AppConfig.INNER_BOOK_03_URL);
        mInfo.setImgId(AppConfig.INNER_BOOK_03_COVER);
        return mInfo;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (view == mList) {
            mListNav.getLocationOnScreen(mListNavPosition);
            mListNavFloat.getLocationOnScreen(mListNavFloatPosition);
            // The float stays hidden only while the real nav sits below the pin point and the
            // first visible row is still a header row. With 1 header and firstVisibleItem 0, the
            // check is 0 - 1 < 0. Any other case shows the float.
            if (mListNavPosition[1] > mListNavFloatPosition[1]
                    && firstVisibleItem - mList.getHeaderViewsCount() < 0) {
                if (isFloat) {
                    mListNavFloat.setVisibility(View.INVISIBLE);
                    isFloat = false;
                }
            } else {
                // 当搜索TITLE没有在所应该在的位置上时，显示出悬空TITLE
                if (!isFloat)
                {
                    mListNavFloat.setVisibility(View.VISIBLE);
                    isFloat = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    int[] mListItemPosition = new int[2];

    /**
     * Sends the check-in with the telephony device id as the identifier, or with the Wi-Fi MAC
     * address when the device id is null. The reply goes to userPunchListener. Without a
     * connection only a toast is shown.
     */
    private void punch() {
        if (Network.IsHaveInternet(getBaseContext())) {
            HttpInterfaceTask task = new HttpInterfaceTask(this, userPunchListener);
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null)
                task.execute(HttpInterface.TASK_USER_PUNCH_STRING, tm.getDeviceId());
            else {
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                String macAddress = info.getMacAddress();
                task.execute(HttpInterface.TASK_USER_PUNCH_STRING, macAddress);
            }
        } else {
            ToastUtil.showToast(getApplicationContext(),
                    getString(R.string.toast_please_opennet), Toast.LENGTH_LONG);
        }
    }

    protected HttpInterfaceListener userPunchListener = new HttpInterfaceListener() {

        @Override
        public void onResult(BeanParent object) {
            // A null reply means the request itself failed.
            if (object == null) { // 考虑到web连接失败
                ToastUtil.showToast(getBaseContext(), "链接超时，请重试",
                        Toast.LENGTH_LONG);
            } else {
                UserPunch punch = (UserPunch) object;
                if (punch.isErr()) { // 服务端出错
                    // Error code -7071 is handled as "already checked in today". The returned
                    // point value is still saved and the button label refreshed. Error -1 only
                    // shows the timeout message.
                    if (punch.getErr_code() == -7071) {
                        showText("很抱歉，今天已签到，明天再来吧");
                        mHandler.sendEmptyMessage(MSG_PUNCH);
                        // 已经有过签到了
                        mSet.punch(punch.getPoint());
                    }
                    if (punch.getErr_code() == -1) {
                        showText("链接超时，请重试");
                    }
                } else {
                    // 正常签到，由客户端来判断点击是否有效
                    mSet.punch(punch.getPoint());
                    // The reply's point value is shown as the number of days checked in.
                    showText("已签到" + punch.getPoint() + "天，再接再厉!");
                    mHandler.sendEmptyMessage(MSG_PUNCH);
                }
            }
        }

    };

    /**
     * 检查软件版本号
     */
    HttpInterfaceListener getSysVersionListener = new HttpInterfaceListener() {

        @Override
        public void onResult(BeanParent object) {
            AppVersion appVersion = (AppVersion) object;
            // A null reply or an error reply is ignored, so the screen stays as it was.
            if (appVersion != null && !appVersion.isErr()) {
                version = appVersion.getVersion();
                versionContent = appVersion;
                // The server version string is parsed as a float and compared with the installed
                // version. For example, "2.1" against 2.0 counts as an update.
                if (AppConfig.getSysVersion() < Float.valueOf(version)) {
                    // 当更新时，为强制更新时，要求用户强制更新。
                    if (versionContent.getForce() == 0) {
                        findViewById(R.id.inner_has_new_version).setVisibility(View.VISIBLE);
                        findViewById(R.id.inner_has_new_version)
                                .setOnClickListener(Xs8_MainActivity.this);
                    } else {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = versionContent.getForce();
                        msg.obj = versionContent.getLink();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

}
