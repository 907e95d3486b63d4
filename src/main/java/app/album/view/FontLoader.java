/*
 * Caches typefaces from the app's assets by path, so each asset is read only once; synchronized on
 * the class, so concurrent callers share one map.
 */
package app.album.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

// Typefaces from the app's assets, each loaded once
public class FontLoader {
    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized Typeface loadTypeface(String path, Context context) {
        Typeface font = fonts.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), path);
            fonts.put(path, font);
        }
        return font;
    }
}
