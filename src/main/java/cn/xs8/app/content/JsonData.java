/*
 * Groups small data holders for server replies as nested classes of one container. Response
 * carries an error code, a message and the response text, and Session carries a session id, a key
 * and a timestamp. BeanParent is an abstract base that gives an error flag and message to Session
 * and to the classes inside User. Coin and Login sit inside the non-static User class, so each
 * instance needs an enclosing User, which in turn needs an enclosing JsonData.
 */
package cn.xs8.app.content;

public class JsonData {
	public static class Response {
		private int err_code;
		private String err_msg;
		private String response;

		/**
		 * With this constructor err_code stays 0, and err_msg and response stay null until they
		 * are set.
		 */
		public Response() {
			super();
		}

		public Response(int err_code, String err_msg, String response) {
			super();
			this.err_code = err_code;
			this.err_msg = err_msg;
			this.response = response;
		}

		public int getErr_code() {
			return err_code;
		}

		public String getErr_msg() {
			return err_msg;
		}

		public String getResponse() {
			return response;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public void setErr_msg(String err_msg) {
			this.err_msg = err_msg;
		}

		public void setResponse(String response) {
			this.response = response;
		}

		@Override
		public String toString() {
			return "Response [err_code=" + err_code + ", err_msg=" + err_msg
					+ ", response=" + response + "]";
		}
	}

	public static class Session extends BeanParent {
		private int ssid;
		private String sskey;
		private long dateline;

		/**
		 * ssid and dateline start at 0, and sskey starts at null.
		 */
		public Session() {
			super();
		}

		public Session(int ssid, String sskey) {
			super();
			this.ssid = ssid;
			this.sskey = sskey;
		}

		public long getDateline() {
			return dateline;
		}

		public int getSsid() {
			return ssid;
		}

		public String getSskey() {
			return sskey;
		}

		public void setDateline(long dateline) {
			this.dateline = dateline;
		}

		public void setSsid(int ssid) {
			this.ssid = ssid;
		}

		public void setSskey(String sskey) {
			this.sskey = sskey;
		}

		@Override
		public String toString() {
			return "Session [ssid=" + ssid + ", sskey=" + sskey + ", dateline="
					+ dateline + "]";
		}
	}

	public abstract static class BeanParent {
		/**
		 * The defaults mean no error with an empty message; subclasses change both through the
		 * setters or the two-argument constructor.
		 */
		private boolean isErr = false;
		private String err_msg = "";

		public BeanParent() {
			super();
		}

		public BeanParent(boolean isErr, String err_msg) {
			super();
			this.isErr = isErr;
			this.err_msg = err_msg;
		}

		public String getErr_msg() {
			return err_msg;
		}

		public boolean isErr() {
			return isErr;
		}

		public void setErr(boolean isErr) {
			this.isErr = isErr;
		}

		public void setErr_msg(String err_msg) {
			this.err_msg = err_msg;
		}
	}

	/**
	 * Because User is an inner class, creating a Coin or Login takes a chain such as new
	 * JsonData().new User().new Coin().
	 */
	public class User {
		public class Coin extends BeanParent {
			/**
			 * coin and vip_level both start at 0 until a constructor argument or setter changes
			 * them.
			 */
			private int coin = 0;
			private int vip_level = 0;

			public Coin() {
				super();
			}

			public Coin(int coin, int vip_level) {
				super();
				this.coin = coin;
				this.vip_level = vip_level;
			}

			public int getCoin() {
				return coin;
			}

			public int getVip_level() {
				return vip_level;
			}

			public void setCoin(int coin) {
				this.coin = coin;
			}

			public void setVip_level(int vip_level) {
				this.vip_level = vip_level;
			}
		}

		public class Login extends BeanParent {
			/**
			 * uid starts at -1, while username and client_auth start as empty strings.
			 */
			private int uid = -1;
			private String username = "";
			private String client_auth = "";

			public Login() {
				super();
			}

			public Login(int uid, String username, String client_auth) {
				super();
				this.uid = uid;
				this.username = username;
				this.client_auth = client_auth;
			}

			public String getClient_auth() {
				return client_auth;
			}

			public int getUid() {
				return uid;
			}

			public String getUsername() {
				return username;
			}

			public void setClient_auth(String client_auth) {
				this.client_auth = client_auth;
			}

			public void setUid(int uid) {
				this.uid = uid;
			}

			public void setUsername(String username) {
				this.username = username;
			}
		}
	}
}
