package com.brisanor.android.cmn.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Looks up the application's resources by name, so library code can use resources that the
 * application supplies.
 */
public class ResourcesUtil {

    public enum Type {
        DRAWABLE("drawable"),
        LAYOUT("layout"),
        BOOLEAN("bool"),
        ID("id"),
        STYLE("style"),
        DIMENSION("dimen"),
        COLOR("color"),
        INTEGER("integer");

        /**
         * The type name that getIdentifier expects.
         */
        private final String resourceType;

        Type(String resourceType) {
            this.resourceType = resourceType;
        }
    }

    /**
     * Returns the resource id, or 0 when the application has no resource by that name.
     */
    public static int getResId(Context context, String name, Type type) {
        // Looks in the application's package, not the library's, so the application's resources
        // are found.
        return context.getResources().getIdentifier(name, type.resourceType, context.getPackageName());
    }

    /**
     * Returns the resource as an object (a Drawable, a Boolean, or the id for the other types),
     * or null when the application has none by that name.
     */
    public static Object getResource(Context context, String name, Type type) {
        int id = getResId(context, name, type);
        if (id == 0) {
            return null;
        }
        // Only drawables and booleans are loaded. Every other type returns its id as an Integer,
        // so a COLOR gives the id, not the colour.
        switch (type) {
            case DRAWABLE:
                return ContextCompat.getDrawable(context, id);
            case BOOLEAN:
                return context.getResources().getBoolean(id);
            default:
                return id;
        }
    }
}
