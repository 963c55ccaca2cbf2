package cn.xs8.app.content;

public class BookUpdate extends BeanParent
{

    /**
     * bid and dateline stay null here, unlike Book, whose strings default to empty.
     */
    public BookUpdate()
    {
        super();
    }

    /**
     * dateline is kept as the string received; it is never parsed.
     */
    public BookUpdate(String bid, String dateline)
    {
        super();
        this.bid = bid;
        this.dateline = dateline;
    }

    // 小说Bid
    private String bid;
    // 小说更新时间
    private String dateline;

    /**
     * @return the bid
     */
    public String getBid()
    {
        return bid;
    }

    /**
     * @return the dateline
     */
    public String getDateline()
    {
        return dateline;
    }

    /**
     * @param bid
     *            the bid to set
     */
    public void setBid(String bid)
    {
        this.bid = bid;
    }

    /**
     * @param dateline
     *            the dateline to set
     */
    public void setDateline(String dateline)
    {
        this.dateline = dateline;
    }

}
