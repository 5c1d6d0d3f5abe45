// Stand-in for the Tappx SDK's XML helpers (not in this build): a node's text, and text with its blanks trimmed.
package com.tappx.ads;

import org.w3c.dom.Node;

class XmlUtils {

    static String getNodeValue(Node node, String defaultValue) {
        String text = node == null ? null : node.getTextContent();
        return text == null ? defaultValue : text;
    }

    static String cleanText(String text) {
        return text.trim();
    }
}
