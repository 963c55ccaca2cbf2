/*
 * Pairs a user id with a mobile number; both are strings that stay null unless passed to the
 * constructor or set.
 */
package cn.xs8.app.content;


public class UserMobile extends BeanParent {
	private String uid;
	private String mobile;

	public UserMobile() {
		super();
	}

	public UserMobile(String uid, String mobile) {
		super();
		this.uid = uid;
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
