/*
 * Holds one novel's details for the shelf: identifiers, title, author, intro, publish time, local
 * file and cover paths, update URL, reading position and time, and download, update, VIP and punch
 * flags. All string fields start empty except vipbook, which stays null until set. getCoverImage()
 * reads the cover file from disk on each call rather than keeping a bitmap.
 */
package cn.xs8.app.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 小说bean封装了详细信息
 * 
 */
public class Book extends BeanParent
{

    /**
     * Leaves every field at its declared default.
     */
    public Book()
    {
        super();
    }

    public Book(String bid, String title, boolean mIsDownloading,
            boolean mIsUpdate, boolean isDownLoadVip, String pubtime,
            String mPath, String mCoverPath, String author, String intro,
            String mUrl, String mLastRead, String mReadText,
            String mLastReadTime, String vipbook, boolean punchBook)
    {
        // Copies each argument into the field of the same name; the parameter order differs from
        // the field order, so callers must follow the parameter list exactly.
        super();
        this.bid = bid;
        this.title = title;
        this.mIsDownloading = mIsDownloading;
        this.mIsUpdate = mIsUpdate;
        this.isDownLoadVip = isDownLoadVip;
        this.pubtime = pubtime;
        this.mPath = mPath;
        this.mCoverPath = mCoverPath;
        this.author = author;
        this.intro = intro;
        this.mUrl = mUrl;
        this.mLastRead = mLastRead;
        this.mReadText = mReadText;
        this.mLastReadTime = mLastReadTime;
        this.vipbook = vipbook;
        this.punchBook = punchBook;
    }

    // 小说bid
    private String bid = "";
    // 书名
    private String title = "";
    // 是否正在下载
    private boolean mIsDownloading = false;
    // 书籍是否更新
    private boolean mIsUpdate = false;
    // 是否下载VIP
    private boolean isDownLoadVip = false;
    // 发布时间
    private String pubtime = "";
    // 小说文件路径
    private String mPath = "";
    // 小说封面路径
    private String mCoverPath = "";
    // 小说作者
    private String author = "";
    // 小说简介
    private String intro = "";
    // 小说TXT更新url
    private String mUrl = "";
    // 最后阅读Index
    private String mLastRead = "";
    // 正在阅读文本
    private String mReadText = "";
    // 最后阅读时间
    private String mLastReadTime = "";

    // 此小说是否是打卡书籍
    private boolean punchBook = false;

    public String getAuthor()
    {
        return author;
    }

    public String getBid()
    {
        return bid;
    }

    public Bitmap getCoverImage()
    {
        // Decodes the file at mCoverPath on every call with no caching; BitmapFactory returns null
        // when the file is missing or cannot be decoded.
        Bitmap image = BitmapFactory.decodeFile(mCoverPath);
        return image;
    }

    public String getCoverPath()
    {
        // Returns the same field as getmCoverPath().
        return mCoverPath;
    }

    public String getIntro()
    {
        return intro;
    }

    public String getPath()
    {
        // Returns the same field as getmPath().
        return mPath;
    }

    public String getPubtime()
    {
        return pubtime;
    }

    public String getTitle()
    {
        return title;
    }

    public String getmCoverPath()
    {
        return mCoverPath;
    }

    public String getmLastRead()
    {
        return mLastRead;
    }

    public String getmLastReadTime()
    {
        return mLastReadTime;
    }

    public String getmPath()
    {
        return mPath;
    }

    public String getmReadText()
    {
        return mReadText;
    }

    public String getmUrl()
    {
        return mUrl;
    }

    public boolean ismIsDownloading()
    {
        return mIsDownloading;
    }

    public boolean ismIsUpdate()
    {
        return mIsUpdate;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public void setBid(String bid)
    {
        this.bid = bid;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }

    public void setmCoverPath(String mCoverPath)
    {
        this.mCoverPath = mCoverPath;
    }

    public void setmIsDownloading(boolean mIsDownloading)
    {
        this.mIsDownloading = mIsDownloading;
    }

    public void setmIsUpdate(boolean mIsUpdate)
    {
        this.mIsUpdate = mIsUpdate;
    }

    public void setmLastRead(String mLastRead)
    {
        this.mLastRead = mLastRead;
    }

    public void setmLastReadTime(String mLastReadTime)
    {
        this.mLastReadTime = mLastReadTime;
    }

    public void setmPath(String mPath)
    {
        this.mPath = mPath;
    }

    public void setmReadText(String mReadText)
    {
        this.mReadText = mReadText;
    }

    public void setmUrl(String mUrl)
    {
        this.mUrl = mUrl;
    }

    public boolean isDownLoadVip()
    {
        return isDownLoadVip;
    }

    public void setDownLoadVip(boolean isDownLoadVip)
    {
        this.isDownLoadVip = isDownLoadVip;
    }

    public String getVipbook()
    {
        return vipbook;
    }

    public void setVipbook(String vipbook)
    {
        this.vipbook = vipbook;
    }

    public boolean isPunchBook()
    {
        return punchBook;
    }

    public void setPunchBook(boolean punchBook)
    {
        this.punchBook = punchBook;
    }

    public void setPubtime(String pubtime)
    {
        this.pubtime = pubtime;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Unlike the other strings, this has no initializer, so it stays null until setVipbook or the
     * full constructor assigns it.
     */
    private String vipbook;

}
