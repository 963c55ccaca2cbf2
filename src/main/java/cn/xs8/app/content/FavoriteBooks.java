/*
 * Holds one favorite-book record: a book id, a latest chapter id, and bookcase, dateline, viptext,
 * title and author strings, each defaulting to an empty string. It can be filled in one step
 * through the seven-argument constructor, or field by field with the setters.
 */
package cn.xs8.app.content;


public class FavoriteBooks extends BeanParent {
	private String bid = "";//作品id
	private String tid = "";//最新章节
	private String bookcase = "";
	private String dateline = "";
	private String viptext = "";
	private String title = "";
	private String author = "";

	public FavoriteBooks() {
		super();
	}

	/**
	 * Arguments are stored as given with no checks, so a null argument replaces the empty-string
	 * default with null.
	 */
	public FavoriteBooks(String bid, String tid, String bookcase,
			String dateline, String viptext, String title, String author) {
		super();
		this.bid = bid;
		this.tid = tid;
		this.bookcase = bookcase;
		this.dateline = dateline;
		this.viptext = viptext;
		this.title = title;
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public String getBid() {
		return bid;
	}

	public String getBookcase() {
		return bookcase;
	}

	public String getDateline() {
		return dateline;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getViptext() {
		return viptext;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setBookcase(String bookcase) {
		this.bookcase = bookcase;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViptext(String viptext) {
		this.viptext = viptext;
	}
}
