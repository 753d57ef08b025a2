/*
 * Moves an XmlPullParser forward to its next start tag. expectStartTag also checks that such a tag
 * exists and has the given name, throwing XmlPullParserException otherwise. advanceToStartTag just
 * stops at the tag or at the end of the document.
 */
package com.oplus.sos.utils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtils {
	public static final void expectStartTag(XmlPullParser xpp, String tag) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
		int type;
		do{ 
			// next() runs at least once, so a parser already on a start tag moves past it to the
			// following one.
			type = xpp.next();
		} 
		while (type != org.xmlpull.v1.XmlPullParser.START_TAG && type != org.xmlpull.v1.XmlPullParser.END_DOCUMENT);
        if (type != org.xmlpull.v1.XmlPullParser.START_TAG) {
            throw new org.xmlpull.v1.XmlPullParserException("No start tag found");
        }
        if (!xpp.getName().equals(tag)) {
        	throw new org.xmlpull.v1.XmlPullParserException(
                    "Unexpected start tag: found " + xpp.getName() + ", expected "
                    + tag);
        }
	}
	
	public static final void advanceToStartTag(XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException{
		int eventType;
		do {
			// Reaching END_DOCUMENT ends the loop without error; callers must check the parser's
			// event type themselves.
			eventType = parser.next();
		}
		while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
	}
}
