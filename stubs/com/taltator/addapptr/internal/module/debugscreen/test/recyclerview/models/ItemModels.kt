// Stand-ins for the mediation layer debug screen's list rows: a placement (its name) and one creative a placement
// showed; each names its row type and layout.
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.TypeOfItems

abstract class ItemModel {
    internal abstract fun getViewType(): TypeOfItems
    abstract fun getLayoutId(): Int
}

data class TextViewModel(val placementName: String, val placementDebugInfoArrayItem: PlacementDebugInfo) : ItemModel() {
    val text get() = placementName
    val placement get() = placementDebugInfoArrayItem

    override fun getViewType() = TypeOfItems.TYPE_PLACEMENT_WITH_NAME
    override fun getLayoutId() = R.layout.aatkit_item_placement_with_name
}

data class PlacementDebugInfoViewModel(val networkName: String, val placementDebugInfoArrayItem: PlacementHistoryInfo) : ItemModel() {
    val placementHistoryInfo get() = placementDebugInfoArrayItem

    override fun getViewType() = TypeOfItems.TYPE_PLACEMENT_DEBUG_INFO
    override fun getLayoutId() = R.layout.aatkit_item_placement_creative_history
}
