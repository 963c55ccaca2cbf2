/*
 * Holds a payment's order and maney strings; both stay null until they are set.
 */
package cn.xs8.app.content;


public class PayBean extends BeanParent {
	String order;
	String maney;

	public String getManey() {
		return maney;
	}

	public String getOrder() {
		return order;
	}

	public void setManey(String maney) {
		this.maney = maney;
	}

	public void setOrder(String order) {
		this.order = order;
	}

}
