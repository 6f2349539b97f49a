/*
 * Resolves resources by their string name and type against the context's package through
 * Resources.getIdentifier, then loads strings and drawables by the id it finds.
 */
package com.mitetra.sdk.framework.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the app's package.
 */
public final class ResUtil {
    private ResUtil() {
    }

    private static int getIdentifier(String name, String type, Context context) {
        // getIdentifier returns 0 when nothing matches; getString and getDrawable then get 0,
        // which Android rejects with a Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutID(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getID(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static String getString(String name, Context context) {
        return context.getString(getIdentifier(name, "string", context));
    }

    public static Drawable getDrawable(String name, Context context) {
        return context.getDrawable(getIdentifier(name, "drawable", context));
    }
}
