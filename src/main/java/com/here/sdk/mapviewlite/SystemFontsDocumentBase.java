/*
 * The shared base for the font configuration parsers. process(path) opens the file, creates an
 * Android pull parser and passes it to the subclass's process(parser). Helpers filter font file
 * names and skip unwanted elements. Each parser writes into the SystemFontsData it was given at
 * construction.
 */
package com.here.sdk.mapviewlite;

import android.util.Xml;

import com.here.sdk.core.engine.SDKLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class SystemFontsDocumentBase {
    private static final String TAG = SystemFontsDocumentBase.class.getSimpleName();

    protected static final String NORMAL_STYLE = "normal";
    protected static final String ITALIC_STYLE = "italic";
    protected static final String SANS_SERIF_FONT_NAME = "sans-serif";
    protected static final int DEFAULT_FONT_WEIGHT = 400;
    protected static final String DEFAULT_FONT_WEIGHT_STRING = Integer.toString(DEFAULT_FONT_WEIGHT);

    protected SystemFontsData mData;

    public SystemFontsDocumentBase(SystemFontsData data) {
        mData = data;
    }

    public void process(String path) {
        try (InputStream is = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(is, null);
            process(parser);
        } catch (Exception e) {
            // Any failure, including parse, number or string-index errors raised by subclasses, is
            // logged and swallowed. Entries added before the error stay in the data.
            SDKLogger.info(TAG, "process(" + path + ") Error:" + e.toString());
        }
    }

    public abstract void process(XmlPullParser parser) throws XmlPullParserException, IOException;

    public boolean isFileNameValid(String fileName) {
        if (fileName.isEmpty()) {
            return false;
        }

        // Exclude UI font files
        if (fileName.contains("UI-")) {
            return false;
        }

        // Exclude emoji font files
        if (fileName.contains("Emoji")) {
            return false;
        }

        return true;
    }

    public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called with the parser on a start tag. depth counts the open elements and the
        // method returns at the matching end tag. For example, <a><b/></a> moves depth from 1 to
        // 2, then 1, then 0.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
