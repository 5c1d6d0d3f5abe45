/*
 * Wraps an XML node and returns its text value after cleaning.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

class VastTextNode extends VastNode {

  VastTextNode(Node node) {
    super(node);
  }

  String getText() {
    return XmlUtils.cleanText(XmlUtils.getNodeValue(node, ""));
  }
}
