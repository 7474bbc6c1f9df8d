/*
 * Looks up the app's resources and meta-data by name at run time, so code can reach layouts, views
 * and strings without generated constants. Every lookup goes through getIdentifier in the app's
 * own package, and the wrappers differ only in the resource type they pass.
 */
package com.lanredex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 按名称取得应用包内的资源编号，找不到时为 0
 */
public class Res {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and callers must
        // check for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int Id(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int string(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int style(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int drawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * An attribute the app does not define is looked up among the platform's, e.g.
     * progressBarStyleHorizontal.
     */
    public static int attr(Context context, String name) {
        int id = getId(context, name, "attr");
        // The app's own attribute comes first, so an app attribute with the same name hides the
        // platform one.
        return id != 0 ? id : context.getResources().getIdentifier(name, "attr", "android");
    }

    /**
     * A missing string gives "".
     */
    public static String getString(Context context, String name) {
        int id = string(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The application's meta-data value as text, or null when it is not set.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so both checks are
            // needed before reading the value.
            if (info.metaData == null || info.metaData.get(name) == null) return null;
            // String.valueOf turns non-text values such as integers or booleans into their plain
            // text form, e.g. an integer 5 gives "5".
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
