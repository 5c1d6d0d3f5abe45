/*
 * Shows a full-height bottom sheet listing items derived from one placement's debug info in a
 * vertical RecyclerView. In onCreate it inflates its binding once and registers a show listener
 * that stretches the sheet container. It applies the same three-way logo and title placement as
 * the other debug dialogs. It then builds the adapter with a position callback, fills it from
 * createPlacementFromPlacementDebugInfo and sets the root as content. The placement info is fixed
 * at construction, so the list reflects the state passed in when the dialog was created.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogWithRecyclerViewBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter

class AATKitDebugShakePlacementCreativeHistoryDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
    private val placementDebugInfo: PlacementDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Backing field for the inflated layout; the binding getter throws if it is used before
     * onCreate assigns it.
     */
    private var _binding: AatkitDebugShakeDialogWithRecyclerViewBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating only when the field is null keeps an existing view tree on a repeated
        // onCreate.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogWithRecyclerViewBinding.inflate(LayoutInflater.from(context))
        }

        // To span screen height completely
        setOnShowListener {
            // The resize runs when the dialog is shown. The ?.let skips it if the Material
            // bottom-sheet frame is not found. Height MATCH_PARENT stretches the container. A
            // peekHeight equal to the display height means even the collapsed state covers the
            // screen; on a display 2400 px tall, for example, the sheet peeks at 2400 px.
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let { bSheet ->
                bSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                BottomSheetBehavior.from(bSheet).apply {
                    peekHeight = bSheet.resources.displayMetrics.heightPixels
                }
            }
        }

        // Handle logo provided by a developer
        when (configuration?.logoAlignment) {
            // Keeps only the centre logo block. A drawable wins over a resource id, and with
            // neither set the layout's own image stays.
            AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE

                binding.headerCenter.text = configuration?.title

                if (configuration?.appLogoDrawable != null)
                    binding.appLogoCenter.setImageDrawable(configuration?.appLogoDrawable)
                else if (configuration?.appLogoFromResources != null)
                    configuration?.appLogoFromResources?.let { binding.appLogoCenter.setImageResource(it) }
            }
            // Same rule, keeping the left block.
            AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE

                binding.headerLeft.text = configuration?.title

                if (configuration?.appLogoDrawable != null)
                    binding.appLogoLeft.setImageDrawable(configuration?.appLogoDrawable)
                else if (configuration?.appLogoFromResources != null)
                    configuration?.appLogoFromResources?.let { binding.appLogoLeft.setImageResource(it) }
            }
            // Same rule, keeping the right block.
            AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE

                binding.headerRight.text = configuration?.title

                if (configuration?.appLogoDrawable != null)
                    binding.appLogoRight.setImageDrawable(configuration?.appLogoDrawable)
                else if (configuration?.appLogoFromResources != null)
                    configuration?.appLogoFromResources?.let { binding.appLogoRight.setImageResource(it) }
            }
            // A null alignment or null configuration leaves all three blocks visible and unfilled.
            null -> {}
        }

        /**  Recycler view handling */
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Vertical and not reversed, so items appear top to bottom in list order.
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = AATKitDebugShakeAdapter().apply {
            // The callback receives an adapter position. It checks for NO_POSITION (-1) before
            // indexing items, because a view that is no longer bound reports -1 and would index
            // out of range.
            this.superAppCallback = { adapterPosition ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    this@apply.items[adapterPosition]
                }
            }

            // The item list is built once per onCreate from the placement info captured in the
            // constructor.
            setItemList(
                createPlacementFromPlacementDebugInfo(placementDebugInfo)
            )
        }

        this.setContentView(binding.root)
    }
}
