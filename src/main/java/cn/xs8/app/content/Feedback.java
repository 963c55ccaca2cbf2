package cn.xs8.app.content;

/**
 * 意见反馈的结果；出错时返回服务器的错误信息
 */
public class Feedback extends BeanParent {
	/**
	 * Only a null msg falls back to the error message; an empty string is returned unchanged.
	 */
	private String msg;

	public String getMsg() {
		return msg != null ? msg : getErr_msg();
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
