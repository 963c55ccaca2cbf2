/*
 * Holds app-wide state as public static fields, plus the download prompt texts. Nothing here
 * synchronises access to the fields.
 */
package cn.xs8.app.global;

/**
 * 全局的运行状态与公用文字。
 */
public class CommentConfig {

	/** 当前底部标签：-252706815 首页，-252706814 书城，-252706813 书架，-252706812 我的，-252706811 更多，-1 无 */
	public static int CURRENT_TAB = -1;

	/** 启动页是否已完成初始化 */
	public static boolean init = false;

	/** 取不到设备号时VIP章节文件的DES密钥 */
	public static byte[] XSPDPDPDP = "k7Qm2Zx9".getBytes();

	/**
	 * Texts for the download dialog. MSG_DOWNLOAD_VIP takes the coin name from AppConfig when this
	 * class loads.
	 */
	public static final String MSG_DOWNLOAD_TITLE = "下载";
	public static final String MSG_DOWNLOAD_MSG = "只下载免费章节，还是下载全部章节（含VIP章节）？";
	public static final String MSG_DOWNLOAD_VIP = "下载VIP章节将扣除相应的" + AppConfig.COBIN_NAME + "，确定下载吗？";
	public static final String MSG_DOWMLOAD_FREE_BTN = "免费章节";
	public static final String MSG_DOWNLOAD_VIP_BTN = "全部章节";
}
