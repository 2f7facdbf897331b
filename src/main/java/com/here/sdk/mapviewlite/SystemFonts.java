/*
 * Locates Android system font files. parse reads the font configuration XML into one shared
 * SystemFontsData. When the newer single file exists it uses that file; otherwise it reads the
 * older pair of files. The two lookup methods then query that data, so parse must run first or
 * every lookup returns an empty string.
 */
package com.here.sdk.mapviewlite;

import java.io.File;

final class SystemFonts {
    private static final String FONT_XML_PATH = "/system/etc/fonts.xml";
    private static final String OLD_FONT_XML_PATH = "/system/etc/system_fonts.xml";
    private static final String OLD_FONT_XML_FALLBACK_PATH = "/system/etc/fallback_fonts.xml";
    private final SystemFontsData mData = new SystemFontsData();

    public SystemFonts() {

    }

    public String getFallbackFontFilePath(int fontIndex, int weight) {
        return mData.getFallbackFontFilePath(fontIndex, weight);
    }

    public String getFontFilePath(String fontName, String weight, String style) {
        SystemFontsData.Key key = new SystemFontsData.Key(fontName, weight, style);

        return mData.getFontFilePath(key);
    }

    public void parse() {
        File file = new File(FONT_XML_PATH);

        // Without the newer file, both older files feed the same document object. The fallback
        // file's entries are therefore added to those from the main file in one data set, and
        // either file may be absent.
        if (!file.exists()) {
            SystemFontsDocumentBase document = new SystemFontsDocumentPreLollipop(mData);
            file = new File(OLD_FONT_XML_PATH);

            if (file.exists()) {
                document.process(file.getAbsolutePath());
            }

            file = new File(OLD_FONT_XML_FALLBACK_PATH);

            if (file.exists()) {
                document.process(file.getAbsolutePath());
            }
        } else {
            SystemFontsDocument document = new SystemFontsDocument(mData);
            document.process(file.getAbsolutePath());
        }
    }
}
