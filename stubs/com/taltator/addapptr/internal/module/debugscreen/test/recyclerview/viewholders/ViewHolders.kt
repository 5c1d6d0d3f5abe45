// Stand-ins for the mediation layer debug screen's list row holders: the views of a placement row and of a creative
// row, found through their view bindings.
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltator.addapptr.databinding.AatkitItemPlacementCreativeHistoryBinding
import com.taltator.addapptr.databinding.AatkitItemPlacementWithNameBinding

internal class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val binding = AatkitItemPlacementWithNameBinding.bind(view)
    val textView = binding.textView
    val frameLayout = binding.frameLayout
}

internal class PlacementDegubInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val binding = AatkitItemPlacementCreativeHistoryBinding.bind(view)
    val banner = binding.bitmap
    val networkName = binding.placementNameText
    val networkKey = binding.networkKeyText
    val networkTime = binding.networkTimeText
    val networkAdditionalInfo = binding.networkAdditionalInfo
}
