/*
 * Groups the Tenpay reply types; QQBean itself has no fields of its own. TenPay holds the order
 * the server prepares for the payment SDK, all kept as strings exactly as received.
 * Xs8_AlipayActivity passes six of them to PayActivity as intent extras. It passes bargainor_id,
 * user_id, timestamp and sign again to Tenpay.query. Each field stays null until its setter runs.
 */
package cn.xs8.app.content;

/**
 * 财付通相关的返回
 */
public class QQBean {

	/**
	 * 财付通预下单：交给支付SDK的订单参数
	 */
	public static class TenPay extends BeanParent {
		private String token_id;
		private String bank_type;
		private String bargainor_id;
		private String user_id;
		private String timestamp;
		private String sign;
		private String money;

		public String getToken_id() {
			return token_id;
		}

		public void setToken_id(String token_id) {
			this.token_id = token_id;
		}

		public String getBank_type() {
			return bank_type;
		}

		public void setBank_type(String bank_type) {
			this.bank_type = bank_type;
		}

		public String getBargainor_id() {
			return bargainor_id;
		}

		public void setBargainor_id(String bargainor_id) {
			this.bargainor_id = bargainor_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}
	}
}
