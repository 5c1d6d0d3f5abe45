// Stand-in for the mediation layer's version name.
package com.taltator.addapptr.internal

import com.taltator.addapptr.AATKit

object Version {
    val FULL_NAME = "AATKit " + AATKit.getVersion()
}
