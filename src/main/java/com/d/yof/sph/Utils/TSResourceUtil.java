package com.d.yof.sph.Utils;

import android.content.Context;

/**
 * Looks a resource's id up by name and type in the app's own package; 0 when there is none.
 */
public class TSResourceUtil {
    /**
     * type is a resource type as R names it, such as "id", "layout", "style" or "drawable". A name
     * that is not found gives 0.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }
}
