/*
 * Shows the chapter catalogue of one book and lets the user pick a chapter. The book id comes from
 * the launching intent. init parses the catalogue file stored under PathUtils for that id and
 * fills the list; when the file is absent, loadCatalogue requests it over HTTP. The download
 * listener posts INIT to mHandler, whose handleMessage calls init again so the list is rebuilt
 * from the file. A chosen chapter is either returned to the caller or opened in
 * BookReaderActivity, depending on whether the intent carried a chapter id.
 */
package cn.xs8.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentChapterResultInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Xs8_BookChapterActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    ListView mListView;
    /**
     * Created only after a catalogue has been parsed; each init call replaces it, and onItemClick
     * reads chapter ids through it.
     */
    ChapterAdabpter adapter;

    private boolean Debug = false;
    /**
     * Built in the constructor with Handler's no-argument constructor, so it binds to the looper
     * of the thread creating the activity.
     */
    MyHandler mHandler;
    private boolean isResume = false;

    /**
     * Message code that makes MyHandler rerun init; it is only compared with msg.what.
     */
    private static final int INIT = -252706815;
    IntentReadbookInfo mIntentReadbookInfo;

    Book book;
    /**
     * Chapter id of the reading position, compared as a string with each catalogue entry; empty
     * means no row is highlighted or scrolled to.
     */
    String tid = "";
    String key;

    final int updata = 1;

    public Xs8_BookChapterActivity() {
        mHandler = new MyHandler(this);
    }

    /**
     * A success, or a failure with a catalogue file already on the card, is posted through mHandler
     * as INIT, so init runs again on the main thread and re-checks the catalogue file itself; a
     * failure without one shows the failure screen. Error codes -1 and -2000 both toast a
     * connection timeout, and -2 toasts a missing SD card.
     */
    protected HttpInterfaceListener mGetBookDirectoryListener = new HttpInterfaceListener() {
        @Override
        public void onResult(BeanParent result) {

            if (result.isErr()) {
                int code = result.getErr_code();
                if (code == -1 ||
                        code == -2000) {
                    ToastUtil.showToast(getBaseContext(), "连接超时", Toast.LENGTH_LONG);
                }
                if (code == -2) {
                    ToastUtil.showToast(getBaseContext(), "sd卡不存在", Toast.LENGTH_LONG);
                }
                // Even after an error, a catalogue saved earlier is still usable, so the list is
                // rebuilt from it instead of showing the failure screen.
                if (new File(PathUtils.getBookCataloguePath(Integer.toString(mIntentReadbookInfo.getBid()))).exists()) {
                    mHandler.sendEmptyMessage(INIT);
                } else {
                    initLoadingFaild("加载目录失败");
                }
            } else {

                // The list is rebuilt through the handler, so init runs when the message is
                // dispatched rather than inside this callback.
                mHandler.sendEmptyMessage(INIT);
                DataCenterHelper.updateBook(Xs8_BookChapterActivity.this, book);
            }
        }

    };

    /**
     * Replaces the whole content view with the failure layout, whose retry and back buttons route
     * to onClick; a null message keeps the layout's default text.
     */
    private void initLoadingFaild(String message) {
        setContentView(R.layout.xs8_reader_loading_failed);

        findViewById(R.id.reader_init_faied_updata).setOnClickListener(this);
        findViewById(R.id.reader_init_faied_back).setOnClickListener(this);
        if (message != null) {
            ((TextView) findViewById(R.id.faied_deital_info)).setText(message);
        }
    }

    /**
     * Each call re-inflates the list layout and rebinds listeners, so views and any adapter from
     * an earlier call are discarded.
     */
    void init() {

        setContentView(R.layout.xs8_reader_bookchapter_list);
        mListView = (ListView) findViewById(R.id.reader_chapter_list);

        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_bottom_back).setOnClickListener(this);
        findViewById(R.id.nav_bottom_back).setVisibility(View.VISIBLE);

        List<BookCatalogue> infos = null;
        if (Debug) {
            infos = null;
        } else {
            String path = PathUtils.getBookCataloguePath(Integer
                    .toString(mIntentReadbookInfo.getBid()));
            File file = new File(path);
            // With no file on the card, the download is started and init returns; the listener's
            // INIT message calls init again once the request finishes.
            if (!file.exists()) {
                loadCatalogue();
                return;
            }
            // A read error is only logged, leaving infos null, which the next check turns into the
            // failure screen.
            try {
                infos = CatalogueAnalysis.analysisInfos(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (infos == null) {
                initLoadingFaild("加载目录失败");
                return;
            }
            adapter = new ChapterAdabpter(this, infos);
        }

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Scrolls to the first entry whose tid matches the reading position; with no match the
        // list stays at the top.
        for (int i = 0; i < infos.size(); i++) {
            if (tid.equals(infos.get(i).getTid())) {
                mListView.setSelection(i);
                break;
            }
        }

        findViewById(R.id.nav_bottom_back).setOnClickListener(this);
        if (findViewById(R.id.nav_top_title) != null) {
            ((TextView) findViewById(R.id.nav_top_title)).setText("目录");
        }
    }

    /**
     * 加载目录
     */
    protected void loadCatalogue() {
        // With a connection, downloads the catalogue for the book id and delivers it to
        // mGetBookDirectoryListener; without one, it shows the failure screen and a toast asking
        // to enable the network.
        if (Network.IsHaveInternet(this)) {
            new HttpInterfaceTask(Xs8_BookChapterActivity.this, mGetBookDirectoryListener)
                    .setMessage("正在加载目录中...")
                    .execute(
                            HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING,
                            Integer.toString(mIntentReadbookInfo.getBid()));
        } else {
            initLoadingFaild("加载目录失败");
            ToastUtil.showToast(this, getString(R.string.toast_please_opennet),
                    1);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns RESULT_OK with an empty intent, so the caller receives no chapter id.
        if (v.getId() == R.id.nav_bottom_back) {
            Intent mIntent = new Intent();
            setResult(RESULT_OK, mIntent);
            finish();
            ActivityAnimation.animation_SlideInLeft(Xs8_BookChapterActivity.this);
        } else if (v.getId() == R.id.reader_init_faied_updata) {
            if (Network.IsHaveInternet()) {
                loadCatalogue();
            } else {
                ToastUtil.showToast(Xs8_BookChapterActivity.this, "请联网再试", Toast.LENGTH_LONG);
            }
        } else if (v.getId() == R.id.reader_init_faied_back) {
            finish();
            ActivityAnimation
                    .animation_ChapterFinash(Xs8_BookChapterActivity.this);
        } else if (v.getId() == R.id.refresh) {
            if (Network.IsHaveInternet()) {

                new HttpInterfaceTask(Xs8_BookChapterActivity.this,
                        mGetBookDirectoryListener).setMessage("正在重新加载，请稍后!")
                        .execute(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING,
                                Integer.toString(mIntentReadbookInfo.getBid()));

            } else {
                ToastUtil.showToast(Xs8_BookChapterActivity.this, "请联网再试", Toast.LENGTH_LONG);
            }
        } else if (v.getId() == R.id.nav_bottom_back) {
            finish();
            ActivityAnimation.animation_SlideInLeft(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content view is set, and init sets one,
        // so this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            mIntentReadbookInfo = IntentReadbookInfo.getInfo(getIntent());
            // A bid of Integer.MAX_VALUE marks an intent without a book id; only the failure
            // screen is shown.
            if (mIntentReadbookInfo.getBid() == Integer.MAX_VALUE) {
                initLoadingFaild("加载目录失败");
                return;
            }
            // This first init runs before book and tid are loaded, so no chapter is highlighted
            // yet; the later init or download rebuilds the list once tid is known.
            init();

            book = DataCenterHelper.getBook(this, String
                    .valueOf(mIntentReadbookInfo.getBid()));
            // A read position that is null, empty or "0" means no current chapter; for example,
            // "0" gives tid "", so no row turns orange.
            if (book.getmReadText() == null || book.getmReadText().equals("")
                    || book.getmReadText().equals("0")) {
                tid = "";
            } else {
                tid = book.getmReadText();
            }

            // A book flagged as updated has its catalogue downloaded again; otherwise the stored
            // file is re-read, now with tid set.
            if (book.ismIsUpdate()) {
                loadCatalogue();
            } else {
                init();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        IntentChapterResultInfo info = adapter.onClick(position);
        Intent mIntent = new Intent();
        info.writeToIntent(mIntent);
        // A tid other than Integer.MAX_VALUE means the caller opened this list from a chapter, so
        // the choice goes back as the result; otherwise the reader starts at that chapter and this
        // activity closes.
        if (mIntentReadbookInfo.getTid() != Integer.MAX_VALUE) {
            // 作为章节列表跳转
            setResult(RESULT_OK, mIntent);
            finish();
            ActivityAnimation.animation_SlideInLeft(Xs8_BookChapterActivity.this);
        } else {
            // 作为阅读器跳转
            Intent readerIntent = new Intent(getApplicationContext(),
                    BookReaderActivity.class);
            // The reader intent reuses the incoming book info with only the chapter id replaced.
            mIntentReadbookInfo.setTid(info.getTid());
            mIntentReadbookInfo.writeToIntent(readerIntent);
            startActivity(readerIntent);
            finish();
            ActivityAnimation
                    .animation_RoReader(Xs8_BookChapterActivity.this);
        }

    }

    /**
     * Being static, it captures no implicit activity reference; the activity is passed in
     * explicitly, and messages other than INIT are ignored.
     */
    static class MyHandler extends Handler {
        Xs8_BookChapterActivity mActivity;

        MyHandler(Xs8_BookChapterActivity activity) {
            mActivity = activity;

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    mActivity.init();
                    break;
            }
        }

    }

    /**
     * As an inner class, getView reads the activity's current tid field each time a row is drawn.
     */
    class ChapterAdabpter extends BaseAdapter {

        Activity activity;
        List<BookCatalogue> infos;

        public ChapterAdabpter(Activity activity, List<BookCatalogue> infos) {
            this.activity = activity;
            this.infos = infos;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return infos == null ? 0 : infos.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return null and 0 for every row; a chapter is looked up
            // through onClick(position) instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text colour and VIP marker visibility are set on every call to
            // clear state left by another chapter.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.xs8_reader_bookchapter_list_item, null);
            }
            TextView tv = (TextView) convertView
                    .findViewById(R.id.reader_chapter_list_item_title);
            tv.setText(infos.get(position).getTitle());
            // The current chapter is drawn orange, rgb(255,102,0); all others are dark grey,
            // rgb(47,47,47).
            if (tid.equals(infos.get(position).getTid())) {
                tv.setTextColor(Color.rgb(0xff, 0x66, 0x00));
            } else {
                tv.setTextColor(Color.rgb(0x2f, 0x2f, 0x2f));
            }

            if (infos.get(position).isVip()) {
                convertView.findViewById(R.id.reader_chapter_list_item_is_vip)
                        .setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.reader_chapter_list_item_is_vip)
                        .setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * The tid string is parsed as a decimal int, so "1024" becomes 1024, while a non-numeric
         * tid throws NumberFormatException.
         */
        public IntentChapterResultInfo onClick(int position) {
            return new IntentChapterResultInfo(Integer.parseInt(infos.get(
                    position).getTid()));
        }
    }

    /**
     * Back closes the list with the slide animation and consumes the key without setting a result;
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityAnimation
                    .animation_SlideInLeft(Xs8_BookChapterActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isResume tracks whether the activity is in the foreground, and MobclickAgent receives the
     * matching pause and resume events.
     */
    @Override
    protected void onPause() {
        isResume = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        isResume = true;
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
