/*
 * Resolves resource ids by name and type through getIdentifier in the calling context's own
 * package, so the SDK's resources must be merged into the host app. The getLayout and getStyle
 * variants only forward.
 */
package com.gardatec.android.oneclickpay.open.image;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package; 0 when the app has none of that name.
 */
public class ResourceUtil {
    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, and callers get that 0, which names no
        // resource.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getStyle(Context context, String name) {
        return getStyleId(context, name);
    }
}
