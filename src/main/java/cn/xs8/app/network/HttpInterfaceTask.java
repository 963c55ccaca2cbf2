/*
 * Runs one HttpInterfaceWrap request on an AsyncTask worker thread and hands the resulting
 * BeanParent to a listener on the main thread. The first execute argument is a task code from
 * HttpInterface in its string form, and the remaining arguments are that request's inputs, in the
 * order the matching case reads them. An optional ProgressDialog is created in onPreExecute and
 * closed in onPostExecute. The listener and the message must be set before execute, since both
 * callbacks read them.
 */
package cn.xs8.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.log.Xs8_Log;

public class HttpInterfaceTask extends AsyncTask<String, Void, BeanParent> {

    protected ProgressDialog mProgress;
    /**
     * Used both as the dialog's context and for the DataCenterHelper book lookup in the VIP
     * chapter case.
     */
    Context mContext;
    HttpInterfaceListener mListener;
    /**
     * Shows a dialog only together with a non-empty message; setMessage turns it on.
     */
    protected boolean mShowProgress = false;
    private String message = null;

    public HttpInterfaceTask(Context context) {
        this(context, null);
    }

    public HttpInterfaceTask(Context context, HttpInterfaceListener listener) {
        this(context, listener, false);
    }

    public HttpInterfaceTask(Context context, HttpInterfaceListener listener, boolean showProgress) {
        this.mContext = context;
        this.mListener = listener;
        this.mShowProgress = showProgress;
    }

    public HttpInterfaceTask setListener(HttpInterfaceListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Turns the progress dialog on whatever the constructor flag was; a null or empty message
     * still shows nothing.
     */
    public HttpInterfaceTask setMessage(String message) {
        this.mShowProgress = true;
        this.message = message;
        return this;
    }

    /**
     * Only the first element is checked: it must exist and parse as an int. A code that parses but
     * matches no task passes here and fails in httpRequest's default case, and a case that reads
     * more arguments than were given throws ArrayIndexOutOfBoundsException.
     */
    private void check(String... params) {
        if (params.length == 0) {
            throw new IllegalArgumentException("第一个参数必须是code ，且至少需要一个参数");
        }
        try {
            Integer.parseInt(params[0]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("第一个参数必须是 HttpInterface指定的参数，且至少需要两个参数");
        }

    }

    @Override
    protected BeanParent doInBackground(String... params) {
        // Validation runs on the worker thread, so a malformed call throws there before any
        // request is made.
        check(params);
        return httpRequest(params);
    }

    @Override
    protected void onPostExecute(BeanParent result) {
        try {
            // mProgress stays null when no dialog was requested.
            if (mProgress != null) {
                if (mProgress.isShowing()) {
                    mProgress.cancel();
                }
            }
        } catch (IllegalArgumentException ex) {
            Xs8_Log.log_e(this, ex);
        }

        if (mListener != null) {
            // A null result is replaced by BeanParent(-1), so listeners never receive null.
            if (null == result) {
                mListener.onResult(new BeanParent(-1));
            } else {
                mListener.onResult(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {

        if ((mShowProgress) && (message != null && !message.equals(""))) {
            // A new dialog is built for each execution.
            mProgress = new ProgressDialog(mContext);
            mProgress.setMessage(message);

            if (!mProgress.isShowing()) {
                mProgress.setCanceledOnTouchOutside(false);
                // show can fail when the context can no longer host a window; the failure is
                // swallowed and the request goes on without a dialog.
                try {
                    mProgress.show();
                } catch (Exception e) {
                    // ignore failures to show the dialog
                }
            }
        }

    }

    private BeanParent httpRequest(String... params) {
        BeanParent result = null;
        // Example: execute(TASK_USER_LOGING_STRING, name, password) parses to 16711681 and calls
        // user_Login(params[1], params[2]).
        int code = Integer.parseInt(params[0]);
        switch (code) {
        case HttpInterface.TASK_USER_LOGING:
            result = HttpInterfaceWrap.user_Login(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_SIGNUP:
            result = HttpInterfaceWrap.user_Signup(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_FAVORITE_GET:// token
            result = HttpInterfaceWrap.user_Facorite_Get(params[1]);
            break;
        case HttpInterface.TASK_USER_FAVORITE_ADD:// token ,tid,
            result = HttpInterfaceWrap.user_Favorite_Add(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_FAVORITE_DEL:// toke,tids
            result = HttpInterfaceWrap.user_Favorite_Del(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_FAVORITE_BATCHDEL:// toke,tids
            result = HttpInterfaceWrap.user_Favorite_Batchdel(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_COIN:// token
            result = HttpInterfaceWrap.user_Coin(params[1]);
            break;
        case HttpInterface.TASK_USER_REWARD:// token ,cost,bid
            result = HttpInterfaceWrap.user_Reward(params[1], params[2], params[3]);
            break;
        case HttpInterface.TASK_USER_COMMENT:// token ,bid,content
            result = HttpInterfaceWrap.user_Comment(params[1], params[2], params[3]);
            break;
        case HttpInterface.TASK_USER_FEEDBACK:// token ,bid,content
            result = HttpInterfaceWrap.user_Feedback(params[1], params[2], params[3]);
            break;
        case HttpInterface.TASK_USER_PUNCH:// token
            result = HttpInterfaceWrap.user_Punch(params[1]);
            break;
        case HttpInterface.TASK_BOOK_INFO:// bid
            result = HttpInterfaceWrap.book_info(params[1]);
            break;
        case HttpInterface.TASK_BOOK_CHECKUPDATE:// 可能上传 所有的bid
            result = HttpInterfaceWrap.book_check_updata(params[1]);
            break;
        case HttpInterface.TASK_BOOK_CHAPTER_LIST:// 1bid
            result = HttpInterfaceWrap.book_chapter_list(params[1]);
            break;
        case HttpInterface.TASK_BOOK_CHAPTER_GET:// 1 bid,tid
            result = HttpInterfaceWrap.book_chapter_get(params[1], params[2]);
            break;
        case HttpInterface.TASK_BOOK_CHAPTER_GETVIP:// bid,tid,token
            // The book that DataCenterHelper holds for params[1] decides the route: a punch book
            // is fetched with book_punch using only the first two arguments, any other with
            // book_Get_Vip, which also takes params[3].
            if (DataCenterHelper.getBook(mContext, params[1]).isPunchBook()) {
                result = HttpInterfaceWrap.book_punch(params[1], params[2]);
            } else {
                result = HttpInterfaceWrap.book_Get_Vip(params[1], params[2], params[3]);
            }
            break;
        case HttpInterface.TASK_BOOK_POINTPURCHASE:
            result = HttpInterfaceWrap.book_punch(params[1], params[2]);
            break;
        case HttpInterface.TASK_SYS_VERSION: // 无参数
            result = HttpInterfaceWrap.sys_Version();
            break;
        case HttpInterface.TASK_SYS_POP:
            result = HttpInterfaceWrap.sys_Pop();// 无参数
            break;
        case HttpInterface.TASK_QUICK_LOGIN:
            result = HttpInterfaceWrap.user_Quick_Login(params[1], params[2], params[3], params[4], params[5]);
            break;
        case HttpInterface.TASK_SYS_ALIOPAY_ORDER:
            result = HttpInterfaceWrap.sys_Alipy_Order(params[1], params[2], params[3], params[4]);
            break;
        case HttpInterface.TASK_USER_BIND_MOBILE_ORDER:
            result = HttpInterfaceWrap.user_BindMobile(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_CHANGE_PASS_ORDER:
            result = HttpInterfaceWrap.user_ChangePass(params[1], params[2], params[3]);
            break;
        case HttpInterface.TASK_USER_UPLOAD_AVATAR_ORDER:
            result = HttpInterfaceWrap.user_UploadAvatar(params[1], params[2]);
            break;
        case HttpInterface.TASK_USER_GET_MOBILE_ORDER:
            result = HttpInterfaceWrap.user_getMobile(params[1]);
            break;
        case HttpInterface.TASK_GET_TENPAY_ORDER:
            result = HttpInterfaceWrap.sys_Tenpay_Order(params[1], params[2], params[3], params[4]);
            break;
        // Reached for any integer that is not a listed code, for example "5".
        default:
            throw new RuntimeException("请求的ID不存在,请检查程序");
        }
        return result;
    }
}
