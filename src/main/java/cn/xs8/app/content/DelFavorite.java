package cn.xs8.app.content;

/**
 * 删除收藏的返回结果
 */
public class DelFavorite extends BeanParent {
}
