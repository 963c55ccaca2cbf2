/*
 * Sign-in reply. point is an int and reads 0 until it is set.
 */
package cn.xs8.app.content;

/**
 * 签到结果：已连续签到的天数
 */
public class UserPunch extends BeanParent {
	private int point;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
