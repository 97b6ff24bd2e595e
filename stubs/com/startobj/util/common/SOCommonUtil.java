// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.common;

import android.content.Context;

public class SOCommonUtil {

    /** The text of the app's string resource of that name. */
    public static String S(Context ctx, String name) {
        return ctx.getString(getRes4Str(ctx, name));
    }

    public static int getRes4Id(Context ctx, String name) {
        return res(ctx, name, "id");
    }

    public static int getRes4Lay(Context ctx, String name) {
        return res(ctx, name, "layout");
    }

    public static int getRes4Dra(Context ctx, String name) {
        return res(ctx, name, "drawable");
    }

    public static int getRes4Col(Context ctx, String name) {
        return res(ctx, name, "color");
    }

    public static int getRes4Str(Context ctx, String name) {
        return res(ctx, name, "string");
    }

    public static int getRes4Sty(Context ctx, String name) {
        return res(ctx, name, "style");
    }

    public static int getRes4Anim(Context ctx, String name) {
        return res(ctx, name, "anim");
    }

    /** The int[] field of that name in the app's R.styleable. */
    public static int[] getRes4StyleableArray(Context ctx, String name) {
        return (int[]) styleable(ctx, name);
    }

    /** The attribute index field of that name in the app's R.styleable. */
    public static int getRes4StyleableArrayIndex(Context ctx, String name) {
        return (Integer) styleable(ctx, name);
    }

    public static boolean hasContext(Context ctx) {
        return ctx != null;
    }

    private static int res(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    private static Object styleable(Context ctx, String name) {
        try {
            return Class.forName(ctx.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("no styleable " + name, e);
        }
    }
}
