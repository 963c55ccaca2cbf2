/*
 * Holds the shared vocabulary and helpers of the app's HTTP layer: request parameter names, server
 * method names, and numeric task codes with their string forms. Callers pass a task code as the
 * first argument to HttpInterfaceTask, whose switch then picks the matching HttpInterfaceWrap
 * call. The static helpers turn a server reply into a BeanParent by reading a JsonData.Response
 * envelope, copying its error code and message, and parsing the inner body only on success. Other
 * helpers write catalogues, chapters and encrypted VIP chapters under the per-book paths from
 * PathUtils, and store favorite lists through DataCenterHelper. The class is abstract and holds no
 * state of its own; helpers that need a Context get the application one through getContext.
 */
package cn.xs8.app.network;

import android.content.Context;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.FavoriteBooks;
import cn.xs8.app.content.JsonData;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.utils.FileUtil;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.DesUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpInterface {
    // attributes
    protected static final String KEY_BID = "bid";
    /**
     * Parameter-name keys shared with subclasses; the string values, not the constant names, are
     * the keys that are actually used.
     */
    protected static final String KEY_BIDS = "bids";
    protected static final String KEY_DEVICE_ID = "device_id";
    protected static final String KEY_COMMENT_CONTACT = "contact";
    protected static final String KEY_COMMENT_CONTENT = "content";
    protected static final String KEY_COST = "cost";
    protected static final String KEY_INVITE_UID = "invite_uid";
    protected static final String KEY_MOBILE = "mobile";
    protected static final String KEY_MONEY = "money";
    protected static final String KEY_OUTSITE = "outsite";
    protected static final String KEY_OUTSITE_UID = "outsite_uid";
    protected static final String KEY_PASSWORD = "password";
    protected static final String KEY_TID = "tid";
    protected static final String KEY_TIDS = "tids";
    protected static final String KEY_UID = "uid";
    protected static final String KEY_USERNAME = "username";
    /**
     * Has the same value as KEY_PASSWORD, so both constants stand for one and the same key.
     */
    protected static final String KEY_NEW_PASSWORD = "password";
    protected static final String KEY_OLD_PASSWORD = "oldpassword";
    protected static final String KEY_BANKCODE = "bankcode";
    protected static final String KEY_AVATAR = "avatar";

    // method
    protected static final String METHOD_BOOK_CHAPTER_FREE = "book.chapter.free";
    /**
     * Server method names as dotted strings; a constant's name does not always match its value,
     * e.g. METHOD_USER_QUICK_LOGIN holds user.quick_signup.
     */
    protected static final String METHOD_BOOK_CHAPTER_GET = "book.chapter.get";
    protected static final String METHOD_BOOK_CHAPTER_LIST = "book.chapter.list";
    protected static final String METHOD_BOOK_CHECKUPDATE = "book.checkupdate";
    protected static final String METHOD_BOOK_INFO = "book.info";
    protected static final String METHOD_USER_FAVORITE_BATCHDEL = "user.favorite.batch_del";
    protected static final String METHOD_USER_FAVORITE_DEL = "user.favorite.del";
    protected static final String METHOD_USER_FAVORITE_ADD = "user.favorite.add";
    protected static final String METHOD_USER_FAVORITE_GET = "user.favorite.get";
    protected static final String METHOD_USER_LOGIN = "user.login";
    protected static final String METHOD_USER_REWARD = "user.reward";
    protected static final String METHOD_USER_COMMENT = "user.comment";
    protected static final String METHOD_USER_SIGNUP = "user.signup";
    protected static final String METHOD_USER_COIN = "user.coin";
    protected static final String METHOD_USER_FEEDBACK = "user.feedback";
    protected static final String METHOD_USER_PUNCH = "user.punch";
    protected static final String METHOD_SYS_VERSION = "sys.version";
    protected static final String METHOD_BOOK_POINTPURCHASE = "book.pointpurchase";
    protected static final String METHOD_USER_QUICK_LOGIN = "user.quick_signup";
    protected static final String METHOD_BOOK_CHAPTER_GETVIP = "book.chapter.get_vip";
    protected static final String METHOD_SYS_POP = "sys.pop";
    protected static final String METHOD_SYS_ALIOPAY_ORDER = "sys.alipay_pre_order";

    protected static final String METHOD_USER_BIND_MOBILE_ORDER = "user.bind_mobile";
    protected static final String METHOD_USER_CHANGE_PASS_ORDER = "user.change_pass";// 更改密码
    // 给用户指定头像路径
    protected static final String METHOD_USER_UPLOAD_AVATAR_ORDER = "user.upload_avatar";
    protected static final String METHOD_USER_GET_MOBILE_ORDER = "user.get_mobile";
    protected static final String METHOD_TEMPAY_ORDER = "sys.tenpay_pre_order"; // 获得财富通生成的订单

    /**
     * METHOD_BOOK_CHAPTER_GETVIP_H differs from METHOD_BOOK_CHAPTER_GETVIP only by a dot in place
     * of the underscore, while METHOD_USER_COMMENT_H equals METHOD_USER_COMMENT exactly.
     */
    protected static final String METHOD_BOOK_CHAPTER_GETVIP_H = "book.chapter.get.vip";
    protected static final String METHOD_USER_COMMENT_H = "user.comment";

    // task
    protected static final int TASK_USER_LOGING = 16711681;
    /**
     * Task codes that HttpInterfaceTask's switch dispatches on, so each must stay distinct: two
     * equal values would be duplicate case labels and would not compile. The run is not contiguous
     * (16711689 is followed by 16711696, 16711705 by 16711712), so check a new code against every
     * existing one rather than taking the last value plus one.
     */
    protected static final int TASK_USER_SIGNUP = 16711682;
    protected static final int TASK_USER_FAVORITE_GET = 16711683;
    protected static final int TASK_USER_FAVORITE_ADD = 16711684;
    protected static final int TASK_USER_FAVORITE_DEL = 16711685;
    protected static final int TASK_USER_FAVORITE_BATCHDEL = 16711686;
    protected static final int TASK_USER_COIN = 16711687;
    protected static final int TASK_USER_REWARD = 16711688;
    protected static final int TASK_USER_COMMENT = 16711689;
    protected static final int TASK_USER_FEEDBACK = 16711696;
    protected static final int TASK_USER_PUNCH = 16711697;
    protected static final int TASK_BOOK_INFO = 16711698;
    protected static final int TASK_BOOK_CHECKUPDATE = 16711699;
    protected static final int TASK_BOOK_CHAPTER_LIST = 16711700;
    protected static final int TASK_BOOK_CHAPTER_FREE = 16711701;
    protected static final int TASK_BOOK_CHAPTER_GET = 16711702;
    protected static final int TASK_BOOK_CHAPTER_GETVIP = 16711703;
    protected static final int TASK_BOOK_POINTPURCHASE = 16711704;
    protected static final int TASK_SYS_VERSION = 16711705;
    protected static final int TASK_SYS_POP = 16711712;
    protected static final int TASK_QUICK_LOGIN = 16711713;
    protected static final int TASK_SYS_ALIOPAY_ORDER = 16711714;
    protected static final int TASK_USER_BIND_MOBILE_ORDER = 16711715;
    protected static final int TASK_USER_CHANGE_PASS_ORDER = 16711716;
    protected static final int TASK_USER_UPLOAD_AVATAR_ORDER = 16711717;
    protected static final int TASK_USER_GET_MOBILE_ORDER = 16711718;
    protected static final int TASK_GET_TENPAY_ORDER = 16711719;

    /**
     * String forms for AsyncTask.execute, whose params are Strings; HttpInterfaceTask parses
     * params[0] back with Integer.parseInt, so "16711681" returns to TASK_USER_LOGING. The later
     * constants drop the _STRING suffix but work the same way.
     */
    public static final String TASK_USER_LOGING_STRING = String.valueOf(TASK_USER_LOGING);
    public static final String TASK_USER_SIGNUP_STRING = String.valueOf(TASK_USER_SIGNUP);
    public static final String TASK_USER_FAVORITE_GET_STRING = String.valueOf(TASK_USER_FAVORITE_GET);
    public static final String TASK_USER_FAVORITE_ADD_STRING = String.valueOf(TASK_USER_FAVORITE_ADD);
    public static final String TASK_USER_FAVORITE_DEL_STRING = String.valueOf(TASK_USER_FAVORITE_DEL);
    public static final String TASK_USER_FAVORITE_BATCHDEL_STRING = String.valueOf(TASK_USER_FAVORITE_BATCHDEL);
    public static final String TASK_USER_COIN_STRING = String.valueOf(TASK_USER_COIN);
    public static final String TASK_USER_REWARD_STRING = String.valueOf(TASK_USER_REWARD);
    public static final String TASK_USER_COMMENT_STRING = String.valueOf(TASK_USER_COMMENT);
    public static final String TASK_USER_FEEDBACK_STRING = String.valueOf(TASK_USER_FEEDBACK);
    public static final String TASK_USER_PUNCH_STRING = String.valueOf(TASK_USER_PUNCH);
    public static final String TASK_BOOK_INFO_STRING = String.valueOf(TASK_BOOK_INFO);
    public static final String TASK_BOOK_CHECKUPDATE_STRING = String.valueOf(TASK_BOOK_CHECKUPDATE);
    public static final String TASK_BOOK_CHAPTER_LIST_STRING = String.valueOf(TASK_BOOK_CHAPTER_LIST);
    public static final String TASK_BOOK_CHAPTER_FREE_STRING = String.valueOf(TASK_BOOK_CHAPTER_FREE);
    public static final String TASK_BOOK_CHAPTER_GET_STRING = String.valueOf(TASK_BOOK_CHAPTER_GET);
    public static final String TASK_BOOK_CHAPTER_GETVIP_STRING = String.valueOf(TASK_BOOK_CHAPTER_GETVIP);
    public static final String TASK_BOOK_POINTPURCHASE_STRING = String.valueOf(TASK_BOOK_POINTPURCHASE);
    public static final String TASK_SYS_VERSION_STRING = String.valueOf(TASK_SYS_VERSION);
    public static final String TASK_SYS_POP_STRING = String.valueOf(TASK_SYS_POP);
    public static final String TASK_QUICK_LOGIN_STRING = String.valueOf(TASK_QUICK_LOGIN);
    public static final String TASK_SYS_ALIOPAY__STRING = String.valueOf(TASK_SYS_ALIOPAY_ORDER);

    public static final String TASK_USER_BIND_MOBILE = String.valueOf(TASK_USER_BIND_MOBILE_ORDER);
    public static final String TASK_USER_CHANGE_PASS = String.valueOf(TASK_USER_CHANGE_PASS_ORDER);
    public static final String TASK_USER_UPLOAD_AVATAR = String.valueOf(TASK_USER_UPLOAD_AVATAR_ORDER);
    public static final String TASK_USER_GET_MOBILE = String.valueOf(TASK_USER_GET_MOBILE_ORDER);
    public static final String TASK_GET_TENPAY_ORDER_STRING = String.valueOf(TASK_GET_TENPAY_ORDER);
    /**
     * Application-wide context from Xs8_Application, so static helpers such as saveUserfavorite
     * need no Context from the caller.
     */
    protected static Context getContext() {
        return Xs8_Application.getGlobeContext();
    }

    /**
     * Returns null for a null string, an unsupported charset or text that is not valid JSON; both
     * exceptions are only printed, so callers must check for null.
     */
    protected static JSONObject getJsonObject(String string, boolean isGBK) {
        JSONObject json = null;
        try {
            if (string != null) {
                if (isGBK) {
                    // Reads the string's GBK bytes back as GBK. Characters that GBK cannot hold
                    // become '?' rather than raising an exception.
                    string = new String(string.getBytes("GBK"), "GBK");
                }
                // Encodes as UTF-8 and decodes with the platform default charset, which is UTF-8
                // on Android, so there the text reaches the parser unchanged.
                string = new String(string.getBytes("UTF-8"));
                json = new JSONObject(string);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean hasNetwork() {
        return Xs8_Application.isHaveInternet();
    }

    /**
     * 判断WIFI
     */
    public static boolean isWifi() {
        return Xs8_Application.isWifi();
    }

    /**
     * The envelope's err_code decides the result: 0 parses getResponse() into cls, and that new
     * bean is returned with err_code 0; a non-zero code and its message are copied into t. A null
     * reply, an unparsable envelope or an unparsable body give err_code -1. t must be non-null,
     * because every failure path writes to it. Example: an envelope with err_code 2 returns t
     * carrying code 2 and the server's message.
     */
    protected static <T extends BeanParent> T nomalBean(T t, String response, Class<T> cls) {
        if (response != null) {
            // post request.
            JsonData.Response info = FastJsonHelper.getObject(response, JsonData.Response.class);
            if (info != null) {
                if (info.getErr_code() == 0) {
                    T bean = FastJsonHelper.getObject(info.getResponse(), cls);
                    if (bean == null) {
                        t.setErr_code(-1);
                    } else {
                        bean.setErr_code(0);
                        // On success the caller's t is replaced, so fields set on t beforehand do
                        // not carry over into the returned bean.
                        t = bean;
                    }
                } else {
                    t.setErr_code(info.getErr_code());
                    t.setErr_msg(info.getErr_msg());
                }
                return t;
            }
        }
        t.setErr_code(-1);
        return t;
    }

    /**
     * Checks only the envelope status, for replies whose body is not needed, and replaces a null t
     * with a fresh BeanParent. The result is 0 on success, the server's code and message
     * otherwise, and -1 for a null or unparsable reply.
     */
    protected static BeanParent nomalBeanDispatch(BeanParent t, String content) {
        if(t == null){
            t = new BeanParent();
        }
        if (content != null) {
            // post request.
            JsonData.Response info = FastJsonHelper.getObject(content, JsonData.Response.class);
            if (info != null) {
                if (info.getErr_code() == 0) {
                    t.setErr_code(0);
                    return t;
                } else {
                    t.setErr_code(info.getErr_code());
                    t.setErr_msg(info.getErr_msg());
                }
                return t;
            }
        }
        t.setErr_code(-1);
        return t;
    }
    
    /**
     * Always starts from a new BeanParent, so the caller gets only the status fields.
     */
    protected static BeanParent nomalBeanDispatch(String content){
        return nomalBeanDispatch(new BeanParent(), content);
    }

    // ///////////////////////////////////////////////////////
    // save members
    // /////////////////////////////////////////////////////
    /**
     * 将小说目录存储到SD卡中
     * 
     * @param bid
     *            小说Id
     * @param content
     *            目录内容
     * @return 是否保存成功
     */
    protected static boolean saveCatalogues(String bid, String content) {
        boolean result = true;
        try {
            // The book's chapter directory is passed along with the catalogue path. content is
            // encoded with the platform default charset, and a null content throws
            // NullPointerException, which the IOException handler does not catch.
            FileUtil.write(PathUtils.getChapterPath(bid), PathUtils.getBookCataloguePath(bid), content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    protected static boolean saveChapter(String bid, String cid, String content) {
        boolean result = true;
        try {
            // Works like saveCatalogues, except that the target path comes from
            // PathUtils.getSingleChapterPath with both bid and cid.
            FileUtil.write(PathUtils.getChapterPath(bid), PathUtils.getSingleChapterPath(bid, cid), content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Reads each array element as a JSON string, turns it into a FavoriteBooks, and hands the
     * whole list to DataCenterHelper.saveUserFavorite for uid. A null array still saves, and
     * returns, an empty list. A JSONException from getString ends the loop and propagates, so
     * nothing is saved in that case.
     */
    protected static ArrayList<FavoriteBooks> saveUserfavorite(JSONArray array, String uid, String category)
            throws JSONException {
        ArrayList<FavoriteBooks> favorites = new ArrayList<FavoriteBooks>();
        if (array != null) {
            int size = array.length();
            FavoriteBooks favorite;
            for (int i = 0; i < size; i++) {
                favorite = FastJsonHelper.getObject(array.getString(i), FavoriteBooks.class);
                favorites.add(favorite);
            }
        }
        DataCenterHelper.saveUserFavorite(getContext(), uid, favorites);
        return favorites;
    }

    /**
     * Writes the chapter encrypted by DesUtils.desCrypFile with Constant.password and returns that
     * call's result; a null content returns false without touching the disk.
     */
    protected static boolean saveVipChapter(String bid, String cid, byte[] content) {
        boolean result = false;
        if (content != null) {
            File path = new File(PathUtils.getChapterPath(bid));
            // mkdir creates only the last directory level, so the parent of the chapter path must
            // already exist.
            if (!path.exists()) {
                path.mkdir();
            }
            path = new File(PathUtils.getVipChapterPath(bid, cid));
            // Any earlier copy of this chapter is removed before the new file is written.
            if (path.exists()) {
                path.delete();
            }
            result = DesUtils.desCrypFile(content, path, Constant.password);

        }

        return result;
    }
}
