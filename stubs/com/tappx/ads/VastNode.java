// Stand-in for the Tappx SDK's VAST XML node base (not in this build): the node it wraps.
package com.tappx.ads;

import org.w3c.dom.Node;

class VastNode {

    final Node node;

    VastNode(Node node) {
        this.node = node;
    }
}
