/*
 * Parses the older system_fonts.xml and fallback_fonts.xml layout, in which each family lists its
 * names in a nameset and its files in a fileset. Every valid file is stored under each name at the
 * default weight, with the style taken from the file name. Sans-serif files in normal style also
 * become fallbacks. A family with no names is treated as sans-serif.
 */
package com.here.sdk.mapviewlite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class SystemFontsDocumentPreLollipop extends SystemFontsDocumentBase {
    private final ArrayList<String> mNameSet = new ArrayList<>();
    private final ArrayList<String> mFileSet = new ArrayList<>();

    public SystemFontsDocumentPreLollipop(SystemFontsData data) {
        super(data);
    }

    private void processData() {
        // Nameless families are registered as sans-serif, so their normal-style files also land in
        // the 400 fallback list.
        if (mNameSet.isEmpty()) {
            mNameSet.add(SANS_SERIF_FONT_NAME);
        }

        for (String fileName : mFileSet) {
            for (String name : mNameSet) {
                String style = NORMAL_STYLE;
                // For example, Roboto-BoldItalic.ttf gives the style bolditalic,
                // Roboto-Regular.ttf gives normal, and DroidSans.ttf has no dash and stays normal.
                // A last part without a dot makes substring throw, which ends this file's parse.
                String[] parts = fileName.split("-");

                // HACK: extract font style from <font name>-<font style>.<extension>
                if (parts.length > 1) {
                    style = parts[parts.length - 1].toLowerCase(Locale.ROOT);
                    int dotPos = style.lastIndexOf('.');
                    style = style.substring(0, dotPos);
                    if (style.equals("regular")) {
                        style = NORMAL_STYLE;
                    }
                }

                mData.addFontFileName(new SystemFontsData.Key(name, DEFAULT_FONT_WEIGHT_STRING, style), fileName);

                if (SANS_SERIF_FONT_NAME.equals(name) && NORMAL_STYLE.equals(style)) {
                    // DEFAULT_FONT_WEIGHT autoboxes to the Integer key 400, the same key the newer
                    // parser uses for weightless fonts.
                    mData.addFallbackFontFileName(DEFAULT_FONT_WEIGHT, fileName);
                }
            }
        }
    }

    private void processFamily(XmlPullParser parser) throws XmlPullParserException, IOException {
        mNameSet.clear();
        mFileSet.clear();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("nameset".equals(name)) {
                processNameset(parser);
                continue;
            } else if ("fileset".equals(name)) {
                processFileset(parser);
            } else {
                skip(parser);
            }

            // Runs after each fileset and after each skipped element, but not after a nameset.
            // Names therefore have to come before the fileset to apply, and each run reprocesses
            // every file collected so far in this family.
            processData();
        }
    }

    private void processFileset(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // nextText returns the element's text and leaves the parser on its end tag, so the
            // loop moves on to the next sibling.
            String fileName = parser.nextText();

            if (isFileNameValid(fileName)) {
                mFileSet.add(fileName);
            }
        }
    }

    private void processNameset(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.nextText();

            // Names are stored in lower case, so lookups have to use lower-case family names to
            // match.
            mNameSet.add(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public void process(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Requires familyset as the root element; any other root throws and is logged by
        // process(path).
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "familyset");

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("family".equals(parser.getName())) {
                processFamily(parser);
            } else {
                skip(parser);
            }
        }
    }
}
