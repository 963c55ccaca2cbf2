/*
 * Holds a user's uid, username, raw_pass, client_auth, coin and vip_level. uid and coin are ints,
 * but vip_level is a string.
 */
package cn.xs8.app.content;


public class User extends BeanParent {
	private int uid;
	private String username;
	private String raw_pass;
	private String client_auth;
	private int coin;
	private String vip_level;

	/**
	 * Fields keep Java defaults: uid and coin are 0, and the strings are null.
	 */
	public User() {
		super();
	}

	/**
	 * raw_pass is not a parameter; it stays null until setRaw_pass is called.
	 */
	public User(int uid, String username, String client_auth, int coin,
			String vip_level) {
		super();
		this.uid = uid;
		this.username = username;
		this.client_auth = client_auth;
		this.coin = coin;
		this.vip_level = vip_level;
	}

	public String getClient_auth() {
		return client_auth;
	}

	public int getCoin() {
		return coin;
	}

	public String getRaw_pass() {
		return raw_pass;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setClient_auth(String client_auth) {
		this.client_auth = client_auth;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setRaw_pass(String raw_pass) {
		this.raw_pass = raw_pass;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

}
