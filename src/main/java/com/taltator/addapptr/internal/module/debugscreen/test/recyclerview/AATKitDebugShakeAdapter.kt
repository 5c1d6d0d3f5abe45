/*
 * Feeds a RecyclerView with two kinds of rows: placement name rows and placement creative history
 * rows. Each item reports its view type, and onCreateViewHolder maps that number back to a
 * TypeOfItems entry to choose the layout and holder. onBindViewHolder copies item data into the
 * holder when the holder and item kinds match. Name rows report taps through superAppCallback with
 * their position. setItemList replaces the list with a copy and, by default, sends change, remove
 * and insert notifications found by comparing the old and new lists index by index.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.ItemModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.PlacementDebugInfoViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders.PlacementDegubInfoViewHolder
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders.TextViewHolder
import java.util.Date

internal class AATKitDebugShakeAdapter :RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled by getItemViewType with the layout id of each view type it meets.
     */
    private val viewTypeToLayoutId : MutableMap<Int, Int> = mutableMapOf()
    /**
     * Meant to be replaced through setItemList; assigning it directly sends no change
     * notifications.
     */
    var items: List<ItemModel> = mutableListOf()
    /**
     * Defaults to a no-op, so taps do nothing until the owner sets it.
     */
    var superAppCallback: (Int) -> Unit = { }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int) : Int {
        // Records a layout id only the first time a view type appears; later items of the same
        // type don't overwrite it.
        if (!viewTypeToLayoutId.containsKey(items[position].getViewType().toInt)) {
            viewTypeToLayoutId[items[position].getViewType().toInt] = items[position].getLayoutId()
        }
        return items[position].getViewType().toInt
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        // first throws NoSuchElementException if a view type number has no matching TypeOfItems
        // entry.
        val _layoutId = TypeOfItems.entries.first{it.toInt == viewType}

        // The when covers every TypeOfItems entry and each branch returns a holder, so a new entry
        // needs a new branch here.
        when(_layoutId) {
            TypeOfItems.TYPE_PLACEMENT_WITH_NAME -> {
                // attachToRoot is false because the RecyclerView attaches the row itself; parent
                // only supplies layout params.
                val _view = LayoutInflater.from(parent.context)
                        .inflate(
                                R.layout.aatkit_item_placement_with_name,
                                parent,
                                false
                        )

                return TextViewHolder(_view)
            }
            TypeOfItems.TYPE_PLACEMENT_DEBUG_INFO ->{
                val _view = LayoutInflater.from(parent.context)
                        .inflate(
                                R.layout.aatkit_item_placement_creative_history,
                                parent,
                                false
                        )
                return PlacementDegubInfoViewHolder(_view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder paired with an item of the other model type is left unbound.
        when(holder) {
            is TextViewHolder -> {
                val _item = items[position]

                when(_item) {
                    is TextViewModel -> {
                        holder.textView.text = _item.text

                        // The listener captures the position this row was bound at, not a live
                        // adapter position.
                        holder.frameLayout.setOnClickListener {
                            superAppCallback(position)
                        }
                    }
                }
            }
            is PlacementDegubInfoViewHolder -> {
                val _item = items[position]

                when(_item) {
                    is PlacementDebugInfoViewModel -> {
                        val _creative = _item.placementHistoryInfo
                        holder.banner.setImageBitmap(_creative.snapshotBitmap)
                        holder.networkName.text = _creative.networkName
                        holder.networkKey.text = _creative.networkKey
                        // networkTime is read as milliseconds since the epoch and shown in
                        // Date.toString format in the default time zone.
                        holder.networkTime.text = Date(_creative.networkTime).toString()
                        holder.networkAdditionalInfo.text = _creative.additionalInfo
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItemList(items: List<ItemModel>, sequentialNotifications: Boolean = true) {
        // Both lists are copied, so later changes to the caller's list don't alter what the
        // adapter shows.
        val oldList = this.items.toList()
        this.items = items.toList()

        // With sequentialNotifications false, nothing is notified and the caller must refresh the
        // view.
        if (sequentialNotifications) {
            // When the old or new list is empty there is nothing to compare, so the whole view is
            // refreshed.
            if (oldList.isEmpty() || items.isEmpty()) {
                notifyDataSetChanged()
            } else {
                // Example: 5 old items and 3 new ones. Indexes 0 to 2 are compared, then at index
                // 3 rows 3 and 4 are removed. With 3 old items and 5 new ones, rows 3 and 4 are
                // inserted.
                oldList.forEachIndexed { index, _ ->
                    if  (index < items.size && oldList[index] != items[index]) {
                        notifyItemChanged(index)
                    } else if (index >= this.items.size) {
                        notifyItemRangeRemoved(index, oldList.size - this.items.size)
                        // Because forEachIndexed is inline, this return leaves setItemList itself
                        // and skips the insert check below, which only matters when the list grew.
                        return
                    }
                }
                // Rows beyond the old list are new.
                if (items.size > oldList.size) {
                    notifyItemRangeInserted(oldList.size, items.size - oldList.size)
                }
            }
        }
    }
}
