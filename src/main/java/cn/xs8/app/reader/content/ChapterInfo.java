/*
 * Holds one chapter's id, title, text and reading offset, plus flags for first, last, VIP and
 * whether its file exists. Its fields are package-private, so other classes in this package can
 * read and write them without the setters.
 */
package cn.xs8.app.reader.content;

public class ChapterInfo {//章内容
	int chapter_id = 0;
	String chapter_title = "";
	String chapter_content = "";
	/**
	 * Offset within the chapter where reading stopped, starting at 0.
	 */
	int position = 0;//当前章阅读到文章的哪个字节
	boolean isLastChapter = false;
	boolean isFirstChapter = false;
	boolean isVip = false;
	/**
	 * Only this flag starts as true; every other flag starts false until a setter changes it.
	 */
	boolean isFileExist = true;

	/**
	 * Content starts as "" and position as 0, so toString and getChapter_content work before
	 * setChapter_content is called.
	 */
	public ChapterInfo(int chapter_id, String chapter_title) {
		this.chapter_id = chapter_id;
		this.chapter_title = chapter_title;

	}

	public String getChapter_content() {
		return chapter_content;
	}

	public int getChapter_id() {
		return chapter_id;
	}

	public String getChapter_title() {
		return chapter_title;
	}

	public int getPosition() {
		return position;
	}

	public boolean isFileExist() {
		return isFileExist;
	}

	public boolean isFirstChapter() {
		return isFirstChapter;
	}

	public boolean isLastChapter() {
		return isLastChapter;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setChapter_content(String chapter_content) {

		this.chapter_content = chapter_content;

	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public void setChapter_title(String chapter_title) {

		this.chapter_title = chapter_title;

	}

	public void setFileExist(boolean isFileExists) {
		this.isFileExist = isFileExists;
	}

	public void setFirstChapter(boolean isFirstChapter) {
		this.isFirstChapter = isFirstChapter;
	}

	public void setLastChapter(boolean isLastChapter) {
		this.isLastChapter = isLastChapter;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	@Override
	public String toString() {
		String content = "";

		// Only the first 20 characters of the content are shown, or all of it if shorter, and a
		// null content would throw here.
		content = "chapter_id:" + chapter_id + ",chapter_title:"
				+ chapter_title + ",chapter_content:"
				+ chapter_content.substring(0, Math.min(20, chapter_content.length()));

		return content;
	}

}
