/*
 * Holds read-only fields for one network entry, with an optional bitmap and text.
 */
package com.taltator.addapptr.internal.module

import android.graphics.Bitmap

class PlacementHistoryInfo(
    val networkName: String,
    val networkKey: String,
    val networkTime: Long,
    val snapshotBitmap: Bitmap? = null,
    val additionalInfo: String? = null
)
