/*
 * Parses the newer fonts.xml layout. process walks the familyset root, handing family elements to
 * processFamily and alias elements to processAlias, and skips everything else. Named families
 * record each font under its name, weight and style, and sans-serif fonts in normal style also
 * become fallbacks. Unnamed families only add fallback files. mFamilyWeights holds the weights
 * seen in the most recent family, so that a following alias without a weight can copy all of them.
 */
package com.here.sdk.mapviewlite;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class SystemFontsDocument extends SystemFontsDocumentBase {
    private static final String FONT_TAG = "font";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String TO_ATTRIBUTE = "to";
    private static final String WEIGHT_ATTRIBUTE = "weight";
    private static final String STYLE_ATTRIBUTE = "style";

    private final ArrayList<String> mFamilyWeights = new ArrayList<>();

    public SystemFontsDocument(SystemFontsData data) {
        super(data);
    }

    private void processAlias(XmlPullParser parser) {
        // The alias's name attribute is the new family and its to attribute names the existing
        // one, which is why the variables are named the opposite way to the attributes.
        String to = parser.getAttributeValue(null, NAME_ATTRIBUTE);
        String from = parser.getAttributeValue(null, TO_ATTRIBUTE);
        String weightStr = parser.getAttributeValue(null, WEIGHT_ATTRIBUTE);
        ArrayList<String> weightSet = new ArrayList<>();

        if (weightStr != null) {
            weightSet.add(weightStr);
        } else {
            // Shares the list with the family parsed last, so an alias without a weight copies
            // every weight that family declared. If that family's fonts had no weight attributes,
            // the list is empty and nothing is copied.
            weightSet = mFamilyWeights;
        }

        for (String weight : weightSet) {
            // Both normal and italic are copied. If the source family has no entry, null is stored
            // under the alias key.
            String filePath = mData.getFontFilePathUnchecked(new SystemFontsData.Key(from, weight, NORMAL_STYLE));
            mData.addFontFilePath(new SystemFontsData.Key(to, weight, NORMAL_STYLE), filePath);

            filePath = mData.getFontFilePathUnchecked(new SystemFontsData.Key(from, weight, ITALIC_STYLE));
            mData.addFontFilePath(new SystemFontsData.Key(to, weight, ITALIC_STYLE), filePath);
        }
    }

    private void processFamily(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reset for each family so that aliases see only the weights of the family just read.
        mFamilyWeights.clear();
        String familyName = parser.getAttributeValue(null, NAME_ATTRIBUTE);

        if (familyName == null) {
            processUnnamedFamily(parser);
        } else {
            processNamedFamily(familyName, parser);
        }
    }

    private void processFontOfNamedFamily(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
        String weight = parser.getAttributeValue(null, WEIGHT_ATTRIBUTE);
        if (weight != null) {
            mFamilyWeights.add(weight);
        } else {
            // A font without a weight is still stored under 400, but it is not added to
            // mFamilyWeights, so a weightless alias will not copy it.
            weight = DEFAULT_FONT_WEIGHT_STRING;
        }
        String style = parser.getAttributeValue(null, STYLE_ATTRIBUTE);
        String fileName;

        if (style == null) {
            style = NORMAL_STYLE;
        }

        // Scans forward for the file name. If the font's end tag comes first, the file name is
        // empty. Otherwise the first text event gives the name, and the rest of the element is
        // consumed up to its end tag.
        int eventType = parser.next();
        while (true) {
            if (eventType == XmlPullParser.END_TAG && FONT_TAG.equals(parser.getName())) {
                fileName = "";
                break;
            }
            if (eventType == XmlPullParser.TEXT) {
                fileName = parser.getText().trim();
                // Consumes up to the font's end tag and discards nested elements, so the family
                // loop resumes after this font.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        skip(parser);
                    }
                }
                break;
            }
            eventType = parser.next();
        }

        SystemFontsData.Key key = new SystemFontsData.Key(name, weight, style);

        mData.addFontFileName(key, fileName);
        if (SANS_SERIF_FONT_NAME.equals(name) && NORMAL_STYLE.equals(style)) {
            // Integer.valueOf throws NumberFormatException on a non-numeric weight. The exception
            // escapes process(parser) and is logged by the base class's process(path), which ends
            // the parse of this file.
            mData.addFallbackFontFileName(Integer.valueOf(weight), fileName);
        }
    }

    private void processFontOfUnnamedFamily(XmlPullParser parser) throws IOException, XmlPullParserException {
        String weight = parser.getAttributeValue(null, WEIGHT_ATTRIBUTE);
        if (weight != null) {
            mFamilyWeights.add(weight);
        } else {
            weight = DEFAULT_FONT_WEIGHT_STRING;
        }

        String fileName;
        int eventType = parser.next();

        // A font tag that closes immediately is ignored. The parser is left on that end tag, which
        // the family loop expects.
        if (eventType == XmlPullParser.END_TAG) {
            return;
        }

        if (eventType == XmlPullParser.TEXT) {
            fileName = parser.getText().trim();
        } else {
            fileName = "";
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                skip(parser);
            }
        }

        // Only files that pass the name filter become fallbacks. Unnamed families never add named
        // entries.
        if (isFileNameValid(fileName)) {
            mData.addFallbackFontFileName(Integer.valueOf(weight), fileName);
        }
    }

    private void processNamedFamily(String familyName, XmlPullParser parser) throws IOException, XmlPullParserException {
        // Each pass starts from an element that the font handler or skip has fully consumed, so
        // the first end tag met here is the family's own. Text and other events are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (FONT_TAG.equals(parser.getName())) {
                processFontOfNamedFamily(familyName, parser);
            } else {
                skip(parser);
            }
        }
    }

    private void processUnnamedFamily(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (FONT_TAG.equals(parser.getName())) {
                processFontOfUnnamedFamily(parser);
            } else {
                skip(parser);
            }
        }
    }
    
    @Override
    public void process(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Moves to the first start tag and requires it to be familyset. Any other root element
        // throws, and the whole file is abandoned.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "familyset");

        // processFamily and skip consume their element up to its end tag. processAlias reads only
        // attributes, so the alias's end tag is passed over by this loop as a non-start event.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("family".equals(name)) {
                processFamily(parser);
            } else if ("alias".equals(name)) {
                processAlias(parser);
            } else {
                skip(parser);
            }
        }
    }
}
