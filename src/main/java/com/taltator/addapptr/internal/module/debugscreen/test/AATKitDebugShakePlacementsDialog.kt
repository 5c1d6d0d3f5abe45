/*
 * Shows a debug bottom sheet that lists placements, and tapping a text row opens a detail dialog
 * for that row's placement. onCreate does all the setup in one pass. It inflates the binding,
 * stretches the sheet to screen height once shown, fills the header for the configured logo
 * alignment, and wires a vertical list to an adapter whose row callback opens the detail dialog.
 * Only then does it set the binding root as content. The callback reads the adapter's items at tap
 * time rather than a captured copy.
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
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogWithRecyclerViewBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

internal class AATKitDebugShakePlacementsDialog(
        context: Context,
        configuration: AATKitDebugScreenConfiguration?,
        debugInfoObject: AATKitDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Holds the inflated layout and is null until onCreate runs.
     */
    private var _binding: AatkitDebugShakeDialogWithRecyclerViewBinding? = null
    /**
     * Throws a NullPointerException if read before onCreate has set the binding.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates only once, so a repeated onCreate on the same dialog reuses the existing views.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogWithRecyclerViewBinding.inflate(LayoutInflater.from(context))
        }

        // Let the bottom sheet take the full screen height
        setOnShowListener {
            // Looks up the Material bottom-sheet container; if it is absent, the listener changes
            // nothing.
            val layout: FrameLayout? = findViewById(com.google.android.material.R.id.design_bottom_sheet)
            layout?.let { sheet ->
                sheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val behavior = BottomSheetBehavior.from(sheet)
                // A peek height equal to the display height means the collapsed state already
                // shows the whole sheet.
                behavior.peekHeight = sheet.resources.displayMetrics.heightPixels
            }

        }

        // With no configuration or no alignment, none of the three logo containers is hidden and
        // no header text or logo is set.
        configuration?.logoAlignment?.let {
            when (it) {
                // Each branch hides the other two containers and fills only the chosen one; for
                // example, Left keeps logoLeft visible and sets headerLeft and appLogoLeft.
                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                    binding.logoRight.visibility = View.GONE
                    binding.logoCenter.visibility = View.GONE

                    binding.headerLeft.text = configuration.title

                    // A drawable takes precedence over a resource id; with neither, the image view
                    // keeps what the layout gives it.
                    if (configuration.appLogoDrawable != null) {
                        binding.appLogoLeft.setImageDrawable(configuration.appLogoDrawable)
                    } else if (configuration.appLogoFromResources != null) {
                        binding.appLogoLeft.setImageResource(configuration.appLogoFromResources!!)
                    }
                }

                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                    binding.logoRight.visibility = View.GONE
                    binding.logoLeft.visibility = View.GONE

                    binding.headerCenter.text = configuration.title

                    if (configuration.appLogoDrawable != null) {
                        binding.appLogoCenter.setImageDrawable(configuration.appLogoDrawable)
                    } else if (configuration.appLogoFromResources != null) {
                        binding.appLogoCenter.setImageResource(configuration.appLogoFromResources!!)
                    }
                }

                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                    binding.logoCenter.visibility = View.GONE
                    binding.logoLeft.visibility = View.GONE

                    binding.headerRight.text = configuration.title

                    if (configuration.appLogoDrawable != null) {
                        binding.appLogoRight.setImageDrawable(configuration.appLogoDrawable)
                    } else if (configuration.appLogoFromResources != null) {
                        binding.appLogoRight.setImageResource(configuration.appLogoFromResources!!)
                    }
                }
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The callback receives the position of the tapped row.
        binding.recyclerView.adapter = AATKitDebugShakeAdapter().apply { superAppCallback = {
            if (it != -1) {
                val _item = items[it]
                // Only TextViewModel rows open the placement detail dialog; taps on other item
                // kinds do nothing.
                when (_item) {
                    is TextViewModel -> {
                        AATKitDebugShakePlacementInfoDialog(context, configuration, debugInfoObject, _item.placement).show()
                    }
                }
            }
        }
        // Because this runs inside apply, the adapter has its items before it is assigned to the
        // RecyclerView.
        setItemList(createPlacementsList())
        }

        // Content is set last, after every view has been configured.
        setContentView(binding.root)
    }

}
