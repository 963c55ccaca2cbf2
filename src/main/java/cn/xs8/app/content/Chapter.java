package cn.xs8.app.content;

/**
 * Plain holder, not a BeanParent, so it has no error code. Strings start empty and flags false;
 * getters return null only after a setter is given null.
 */
public class Chapter
{
    // 小说bid
    private String mBid = "";
    // 章节tid
    private String mTId = "";

    // 章节标题
    private String mTitle = "";

    // 小说章节路径
    private String mPath = "";

    // 此章节已读
    private boolean mIs_readed = false;

    // 章节更新时间
    private String mUpdate = "";

    // 此章节是否是VIP
    private boolean mIs_VIP = false;

    /**
     * @return the mBid
     */
    public String getmBid()
    {
        return mBid;
    }

    /**
     * @return the mPath
     */
    public String getmPath()
    {
        return mPath;
    }

    /**
     * @return the mTId
     */
    public String getmTId()
    {
        return mTId;
    }

    /**
     * @return the mTitle
     */
    public String getmTitle()
    {
        return mTitle;
    }

    /**
     * @return the mUpdate
     */
    public String getmUpdate()
    {
        return mUpdate;
    }

    /**
     * @return the mIs_VIP
     */
    public boolean ismIs_VIP()
    {
        return mIs_VIP;
    }

    /**
     * Tracks only whether the chapter has been read; nothing here saves it.
     */
    public boolean ismIs_readed()
    {
        return mIs_readed;
    }

    /**
     * @param mBid
     *            the mBid to set
     */
    public void setmBid(String mBid)
    {
        this.mBid = mBid;
    }

    /**
     * @param mIs_VIP
     *            the mIs_VIP to set
     */
    public void setmIs_VIP(boolean mIs_VIP)
    {
        this.mIs_VIP = mIs_VIP;
    }

    public void setmIs_readed(boolean mIs_readed)
    {
        this.mIs_readed = mIs_readed;
    }

    /**
     * @param mPath
     *            the mPath to set
     */
    public void setmPath(String mPath)
    {
        this.mPath = mPath;
    }

    /**
     * @param mTId
     *            the mTId to set
     */
    public void setmTId(String mTId)
    {
        this.mTId = mTId;
    }

    /**
     * @param mTitle
     *            the mTitle to set
     */
    public void setmTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    /**
     * @param mUpdate
     *            the mUpdate to set
     */
    public void setmUpdate(String mUpdate)
    {
        this.mUpdate = mUpdate;
    }
}
