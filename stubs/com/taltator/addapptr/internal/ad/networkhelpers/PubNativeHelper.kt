// Stand-in for the mediation layer's PubNative helper, which this tree does not hold: the Mintegral helper names it as
// its log source only.
package com.taltator.addapptr.internal.ad.networkhelpers

object PubNativeHelper
