// Stand-in for the Tapjoy SDK's XML helpers (com.tapjoy.TapjoyUtil): real XML parsing of the
// points answers.
package com.tapjoy;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class TapjoyUtil {

	/** Parses the XML text; null when it is not XML. */
	public static Document buildDocument(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			TapjoyLog.e("TapjoyUtil", "buildDocument: " + e);
			return null;
		}
	}

	/** The trimmed text of the first node, or null when there is none or it is empty. */
	public static String getNodeTrimValue(NodeList nodeList) {
		if (nodeList == null || nodeList.getLength() == 0) return null;
		String value = nodeList.item(0).getTextContent();
		if (value == null) return null;
		value = value.trim();
		return value.length() == 0 ? null : value;
	}
}
