/*
 * Gives subclasses a new namespace-unaware XML pull parser on each getParser call, and a debug log
 * through showLog.
 */
package com.brisanor.android.cmn.parsers;

import android.util.Xml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the XML parsers: a namespace-unaware pull parser and a log.
 */
public class BaseParser {

    private static final Logger logger = LoggerFactory.getLogger(BaseParser.class);

    public BaseParser() {
    }

    protected XmlPullParser getParser() {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        } catch (XmlPullParserException e) {
            // The failure is only logged, and the parser is still returned.
            showLog("Parser feature exception " + e.toString());
        }
        return parser;
    }

    protected void showLog(String message) {
        logger.debug(message);
    }
}
