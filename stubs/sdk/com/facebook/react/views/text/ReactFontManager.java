// Stand-in for the CRN fork of React Native (com.facebook.react): keeps the typefaces loaded by font
// family; the fork drops one when its font file is replaced.
package com.facebook.react.views.text;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    private static final ReactFontManager INSTANCE = new ReactFontManager();
    private final Map<String, Typeface> fontCache = new HashMap<>();

    public static ReactFontManager getInstance() {
        return INSTANCE;
    }

    public void removeCache(String fontFamilyName) {
        fontCache.remove(fontFamilyName);
    }
}
