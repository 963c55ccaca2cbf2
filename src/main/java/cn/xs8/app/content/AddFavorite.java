package cn.xs8.app.content;

/**
 * 收藏书籍的返回结果
 */
public class AddFavorite extends BeanParent {
}
