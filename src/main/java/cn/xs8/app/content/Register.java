/*
 * Holds the result of a registration: uid, username, client_auth and raw_pass, all as strings.
 */
package cn.xs8.app.content;


public class Register extends BeanParent {
	private String uid;
	private String username;
	private String client_auth;
	private String raw_pass;

	/**
	 * All four fields stay null until set, unlike the empty-string defaults used by FavoriteBooks.
	 */
	public Register() {
		super();
	}

	/**
	 * Stores all four arguments as given, with no checks.
	 */
	public Register(String uid, String username, String client_auth,
			String raw_pass) {
		super();
		this.uid = uid;
		this.username = username;
		this.client_auth = client_auth;
		this.raw_pass = raw_pass;
	}

	public String getClient_auth() {
		return client_auth;
	}

	public String getRaw_pass() {
		return raw_pass;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setClient_auth(String client_auth) {
		this.client_auth = client_auth;
	}

	public void setRaw_pass(String raw_pass) {
		this.raw_pass = raw_pass;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
