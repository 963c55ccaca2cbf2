/*
 * Read-only chapter catalogue entry: an id, a title, a last-update time, a byte size and a VIP
 * marker.
 */
package cn.xs8.app.content;

public class BookCatalogue
{
    private String tid;
    private String title;
    private long dateline;
    private int bytes;
    private String viptext;

    /**
     * @return int 获取数据的bytes
     */
    public int getBytes()
    {
        return bytes;
    }

    /**
     * @return long 获取最后更新时间
     */
    public long getDateline()
    {
        return dateline;
    }

    /**
     * @return String 获取Tid
     */
    public String getTid()
    {
        return tid;
    }

    /**
     * @return String 获取标题
     */
    public String getTitle()
    {
        return title;
    }

    public boolean isVip()
    {
        // Any viptext other than "0" means VIP; a null viptext makes equals throw
        // NullPointerException.
        return !viptext.equals("0");
    }

}
