/*
 * Keeps a process-wide map from asset path to Typeface that is never cleared. createFromAsset is
 * synchronized, so two threads asking for the same path at the same time still load it only once.
 */
package puzzles.bestphotoapps.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the assets once; later calls for the same path get the same Typeface.
 */
public class TypefaceManager {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface createFromAsset(AssetManager assets, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
