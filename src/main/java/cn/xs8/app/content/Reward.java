/*
 * Reward reply. coin is kept as a string and stays null until it is set.
 */
package cn.xs8.app.content;

/**
 * 打赏结果：打赏后剩余的小说币
 */
public class Reward extends BeanParent {
	private String coin;

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}
}
