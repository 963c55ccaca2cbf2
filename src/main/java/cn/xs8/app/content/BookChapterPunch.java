/*
 * Holds the bought chapters as one unparsed JSON string. It does not extend BeanParent, so it
 * carries no error code.
 */
package cn.xs8.app.content;

/**
 * 签到书籍购买章节的返回：chapters 为 {tid:{chapter_title,chapter_content}} 的JSON文本
 */
public class BookChapterPunch {
	private String chapters;

	public String getChapters() {
		return chapters;
	}

	public void setChapters(String chapters) {
		this.chapters = chapters;
	}
}
