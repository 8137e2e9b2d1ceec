package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Looks up resources by name and resolves theme attributes.
 */
public class ThemeUtil {

    /**
     * Returns the id of the application's resource with that name and type ("layout", "id",
     * "dimen", "attr", ...), or 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Resolves a theme attribute of the context's theme.
     */
    public static TypedValue getAttribute(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // References are followed to the final value. The result of resolveAttribute is ignored,
        // so an attribute missing from the theme returns an unset TypedValue.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue;
    }
}
