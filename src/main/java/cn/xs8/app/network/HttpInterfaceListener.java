/*
 * Callback that receives the BeanParent a finished HttpInterfaceTask produces.
 */
package cn.xs8.app.network;

import cn.xs8.app.content.BeanParent;

public interface HttpInterfaceListener {
    public void onResult(BeanParent result);
}
