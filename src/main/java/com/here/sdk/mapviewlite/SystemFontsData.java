/*
 * Stores font file paths gathered while parsing. Named fonts go in a map keyed by
 * name_weight_style strings, and fallback fonts go in lists grouped by numeric weight, kept in the
 * order they were found. The parsers fill it through the add methods, and SystemFonts reads it
 * back.
 */
package com.here.sdk.mapviewlite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class SystemFontsData {
    private static final String SYSTEM_FONT_PATH = "/system/fonts/";

    private final Map<String, String> mFontDict;
    private final Map<Integer, ArrayList<String>> mFallbackFontDict;

    public static class Key {

        public Key(String fontName, String fontWeight, String fontStyle) {
            this.mFontName = fontName;
            this.mWeight = fontWeight;
            this.mStyle = fontStyle;
        }
        
        @Override
        public String toString() {
            // The key joins its three parts with underscores, so sans-serif, 700 and italic give
            // sans-serif_700_italic. A null part becomes the text null.
            return this.mFontName + "_" + this.mWeight + "_" + this.mStyle;
        }

        private String mFontName;
        private String mWeight;
        private String mStyle;
    }

    public SystemFontsData() {
        mFontDict = new HashMap<>();
        mFallbackFontDict = new HashMap<>();
    }

    public void addFallbackFontFileName(Integer fontWeight, String fileName) {
        String filePath = SYSTEM_FONT_PATH + fileName;
        // A fallback entry is dropped if its file does not exist under the system fonts directory,
        // so the lists hold only existing paths.
        if (!new File(filePath).exists()) {
            return;
        }

        if (!mFallbackFontDict.containsKey(fontWeight)) {
            mFallbackFontDict.put(fontWeight, new ArrayList<>());
        }
        mFallbackFontDict.get(fontWeight).add(filePath);
    }

    public void addFontFileName(Key key, String fileName) {
        mFontDict.put(key.toString(), SYSTEM_FONT_PATH + fileName);
    }

    public void addFontFilePath(Key key, String filePath) {
        mFontDict.put(key.toString(), filePath);
    }

    /**
     * Picks the weight closest to the requested one that still has an entry at fontIndex. For
     * example, with weights 400 and 700 and a request of 500, the differences are 100 and 200, so
     * the path comes from the 400 list. When two weights are equally close, whichever the HashMap
     * yields first wins. If no list is long enough, it returns an empty string.
     */
    public String getFallbackFontFilePath(int fontIndex, int weight) {
        Integer minDiff = Integer.MAX_VALUE;
        String result = "";

        for (Map.Entry<Integer, ArrayList<String>> pair : mFallbackFontDict.entrySet()) {
            Integer diff = Math.abs(pair.getKey() - weight);

            if (diff < minDiff && fontIndex < pair.getValue().size()) {
                result = pair.getValue().get(fontIndex);
                minDiff = diff;
            }
        }

        return result;
    }

    public String getFontFilePath(Key key) {
        // Changes the caller's key in place so that regular is looked up as normal, matching the
        // normalisation the pre-Lollipop parser applies. A null style throws here.
        if (key.mStyle.equals("regular")) {
            key.mStyle = "normal";
        }

        String name = key.toString();

        if (mFontDict.containsKey(name)) {
            return mFontDict.get(name);
        }

        return "";
    }

    public String getFontFilePathUnchecked(Key key) {
        // Returns null when the key is absent, unlike getFontFilePath.
        return mFontDict.get(key.toString());
    }
}
