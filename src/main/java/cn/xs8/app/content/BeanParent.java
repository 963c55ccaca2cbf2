/*
 * Base result object that carries an error code and message, along with shared constants pairing
 * numeric codes with Chinese messages. Any object whose code is nonzero counts as failed, and code
 * 0 means success.
 */
package cn.xs8.app.content;

/**
 * 基类bean，封装返回码中通用的成功与失败信息
 */
public class BeanParent
{
    public BeanParent()
    {
        super();
        // The message starts empty, and the code defaults to 0, which isErr() reads as success.
        err_msg = "";
    }

    // 成功代码0
    public static final int CODE_SUCCESS = 0;
    // 超时代码，本地定义，服务器没有
    public static final int CODE_TIMEOUT = -1;
    // 超时信息
    public static final String MSG_TIMEOUT = "连接超时";
    // sd卡不存在
    public static final int CODE_SDCARD_NULL = -2;
    // sd卡不存在
    public static final String MSG_SDCARD_NULL = "sd卡不存在";
    // 用户名不能为空
    public static final int CODE_USERNAME_NULL = -1002;
    // 用户名不能为空
    public static final String MSG_USERNAME_NULL = "用户名不能为空";
    // 密码不能为空
    public static final int CODE_PASSWORD_NULL = -1003;
    // 密码不能为空
    public static final String MSG_PASSWORD_NULL = "密码不能为空";
    // 密码错误！
    public static final int CODE_PASSWORD_ERR = -1004;
    // 密码错误！
    public static final String MSG_PASSWORD_ERR = "密码错误";
    // 用户不存在！
    public static final int CODE_USER_NULL_ONSER = -1005;
    // 用户不存在！
    public static final String MSG_USER_NULL_ONSER = "用户不存在";

    // 小说币不足！
    public static final int CODE_COIN_LESS = -1021;
    // 小说币不足！
    public static final String MSG_COIN_LESS = "小说币不足";
    // 扣除小说币失败！
    public static final int CODE_COIN_DEDUCT_FAIL = -1022;
    // 扣除小说币失败！
    public static final String MSG_COIN_DEDUCT_FAIL = "扣除小说币失败";

    // 服务器离家出走了！
    public static final String MSG_NET_NULL = "服务器离家出走了，暂时联系不上！";
    // 超时
    public static final int CODE_TIMEOUT_ONSER = -2000;

    // 用户还未是ＶＩＰ用户！
    public static final int CODE_USER_NOT_VIP = -1040;

    // 用户不是ＶＩＰ用户，不能下载ＶＩＰ章节。
    public static final String MSG_USER_NOT_VIP = "用户不是ＶＩＰ用户，不能下载ＶＩＰ章节。";

    // 用户还未是ＶＩＰ用户！
    public static final int CODE_USER_NOT_VIP2 = -1041;
    // 用户还未收藏小说
    public static final String MSG_USER_BOOK_NULL = "没有收藏小说";

    // 没有小说更新
    public static final String MSG_BOOK_NULL = "没有小说更新";

    // 打卡页面中的相关提示

    // 您今日已签到，明天再来吧
    public static final int CODE_DEVICE_HAS_PUNCH = -7071;
    // 您今日已签到，明天再来吧
    public static final String MSG_DEVICE_HAS_PUNCH = "很抱歉，今天已签到，明天再来吧";

    // 链接超时，请重试
    public static final String MSG_DEVICE_TIME_OUT = "链接超时，请重试";

    /**
     * The field initializer runs before every constructor body, so each instance starts with an
     * empty message.
     */
    private String err_msg = "";
    // 返回代码0成功，否则不成功
    private int err_code;

    /**
     * Only the code is set; the message keeps its empty default.
     */
    public BeanParent(int err_code)
    {
        super();
        this.err_code = err_code;
    }

    /**
     * Only the message is stored; err_code stays 0, so isErr() returns false for objects built
     * here.
     */
    public BeanParent(boolean isErr, String err_msg)
    {
        super();
        this.err_msg = err_msg;
    }

    public int getErr_code()
    {
        return err_code;
    }

    public String getErr_msg()
    {
        return err_msg;
    }

    public boolean isErr()
    {
        // Any nonzero code counts as an error, including local negative codes such as
        // CODE_TIMEOUT.
        if (this.err_code == 0)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public void setErr_code(int err_code)
    {
        this.err_code = err_code;
    }

    public void setErr_msg(String err_msg)
    {
        this.err_msg = err_msg;
    }
}
