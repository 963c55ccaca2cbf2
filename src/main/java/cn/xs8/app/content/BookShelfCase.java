package cn.xs8.app.content;

import java.util.ArrayList;

/**
 * Holds several favourite-book lists. None is initialised, so each getter returns null until its
 * setter is called.
 */
public class BookShelfCase extends BeanParent
{

    // 全部收藏小说列表
    private ArrayList<FavoriteBooks> appList1;
    // 连载收藏小说列表
    private ArrayList<FavoriteBooks> appList2;
    // 完结收藏小说列表
    private ArrayList<FavoriteBooks> appList3;

    // 已下载小说列表
    private ArrayList<FavoriteBooks> appList7;

    private ArrayList<FavoriteBooks> appList998;

    /**
     * @return the appList1
     */
    public ArrayList<FavoriteBooks> getAppList1()
    {
        return appList1;
    }

    /**
     * @return the appList2
     */
    public ArrayList<FavoriteBooks> getAppList2()
    {
        return appList2;
    }

    /**
     * @return the appList3
     */
    public ArrayList<FavoriteBooks> getAppList3()
    {
        return appList3;
    }

    /**
     * @return the appList7
     */
    public ArrayList<FavoriteBooks> getAppList7()
    {
        return appList7;
    }

    /**
     * @return the appList998
     */
    public ArrayList<FavoriteBooks> getAppList998()
    {
        return appList998;
    }

    /**
     * @param appList1
     *            the appList1 to set
     */
    public void setAppList1(ArrayList<FavoriteBooks> appList1)
    {
        // Stores the caller's list itself, so later changes to that list show through this bean.
        this.appList1 = appList1;
    }

    /**
     * @param appList2
     *            the appList2 to set
     */
    public void setAppList2(ArrayList<FavoriteBooks> appList2)
    {
        this.appList2 = appList2;
    }

    /**
     * @param appList3
     *            the appList3 to set
     */
    public void setAppList3(ArrayList<FavoriteBooks> appList3)
    {
        this.appList3 = appList3;
    }

    /**
     * @param appList7
     *            the appList7 to set
     */
    public void setAppList7(ArrayList<FavoriteBooks> appList7)
    {
        this.appList7 = appList7;
    }

    /**
     * @param appList998
     *            the appList998 to set
     */
    public void setAppList998(ArrayList<FavoriteBooks> appList998)
    {
        this.appList998 = appList998;
    }

}
