/*
 * Carries a download result between components as Intent extras: the book id, a download code and
 * a code for what the user does next. writeToIntent stores the three values under fixed keys and
 * getInfo reads them back from the same keys. INT_FAILD marks a code that was never set or could
 * not be read.
 */
package cn.xs8.app.network;

import android.content.Intent;
import android.util.Log;

public class IntentHttpDownloadInfo {

    /**
     * Integer.MAX_VALUE is the default for both codes and the fallback getInfo uses when an extra
     * is absent.
     */
    public static final int  INT_FAILD        = Integer.MAX_VALUE;

    private static String    bid_key          = "bid";
    private static String    download_key     = "download";
    private static String    todo_key         = "todo";

    private String           bid              = "";
    private int              todo             = INT_FAILD; // 下载成功之后，用户下一步的行为
    private int              downloadCode     = INT_FAILD;

    public IntentHttpDownloadInfo(String bid, int downloadCode) {
        this(bid, downloadCode, INT_FAILD);
    }

    public IntentHttpDownloadInfo(String bid, int downloadCode, int todo) {
        this.bid = bid;
        this.downloadCode = downloadCode;
        this.todo = todo;
    }

    public static IntentHttpDownloadInfo getInfo(Intent intent) {

        if (intent == null) {
            return null;
        } else {
            // A missing bid extra gives a null bid here, not the empty-string field default.
            IntentHttpDownloadInfo info = new IntentHttpDownloadInfo(intent.getStringExtra(bid_key), intent.getIntExtra(download_key, INT_FAILD), intent.getIntExtra(todo_key,INT_FAILD));
            return info;
        }

    }

    public String getBid() {
        return bid;
    }

    public int getDownloadCode() {
        return downloadCode;
    }

    public int getTodo() {
        return todo;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setDownloadCode(int downloadCode) {
        this.downloadCode = downloadCode;
    }

    public void setTodo(int todo) {
        this.todo = todo;
    }

    /**
     * A null intent is logged and ignored, so nothing is written.
     */
    public void writeToIntent(Intent intent) {

        if (intent == null) {
            Log.e(getClass().getSimpleName(), "writeToIntent and your intent is null");
        } else {
            intent.putExtra(bid_key, bid);
            intent.putExtra(download_key, downloadCode);
            intent.putExtra(todo_key, todo);
        }
    }

}
