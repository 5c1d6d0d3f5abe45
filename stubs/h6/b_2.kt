// Stand-in for the Smart AdServer SDK's ad placement (h6.b_2, an obfuscated name of that SDK): the site, page and
// format an ad is asked for, with the keyword target and the supply chain object.
package h6

class b_2(val siteId: Long, val pageId: String, val formatId: Long, val target: String?, val supplyChainObject: String?)
