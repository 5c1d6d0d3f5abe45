/*
 * Shows a full-height bottom sheet with the current state of one placement: name, type, optional
 * auto-reload interval, ad-quality flag, loaded and last shown networks, and whether a new ad is
 * loading. In onCreate it inflates its binding once, stretches the sheet on show and places the
 * logo and title by the configured alignment. It then copies fields from the PlacementDebugInfo
 * into text views. When the placement has history entries, a button opens
 * AATKitDebugShakePlacementCreativeHistoryDialog with the same configuration, debug info and
 * placement.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment
import com.taltator.addapptr.databinding.AatkitDebugShakePlacementInfoBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

class AATKitDebugShakePlacementInfoDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
    private val placementDebugInfo: PlacementDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Backing field for the inflated layout; reading the binding getter before onCreate assigns it
     * throws.
     */
    private var _binding: AatkitDebugShakePlacementInfoBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipping inflation when a binding exists keeps the current views on a repeated onCreate.
        if (_binding == null) {
            _binding = AatkitDebugShakePlacementInfoBinding.inflate(LayoutInflater.from(context))
        }

        // To span screen height completely
        setOnShowListener {
            // On show, the Material sheet frame is made MATCH_PARENT and its peekHeight is set to
            // the full display height in pixels, so the sheet opens covering the screen. If the
            // frame is not found, nothing changes.
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let { bSheet ->
                bSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                BottomSheetBehavior.from(bSheet).apply {
                    peekHeight = bSheet.resources.displayMetrics.heightPixels
                }
            }
        }

        // Handle logo provided by a developer
        when (configuration?.logoAlignment) {
            // Only the centre block stays. The drawable takes precedence over the resource id, and
            // if neither is set the image is left as the layout defines it.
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
            // A null alignment or null configuration leaves every logo block visible with no title
            // or image set.
            null -> {}
        }

        binding.placementNameText.text = placementDebugInfo.placementName
        binding.placementTypeText.text = placementDebugInfo.placementType

        // An interval of 0 counts as no auto-reload, and the label, value and divider are all
        // hidden. Any other value is shown as its plain number, so 30 is displayed as "30".
        if (placementDebugInfo.bannerAutoReloadInterval != 0L)
            binding.placementIntervalText.text = placementDebugInfo.bannerAutoReloadInterval.toString()
        else {
            binding.placementInterval.visibility = View.GONE
            binding.placementIntervalText.visibility = View.GONE
            binding.placementIntervalDivider.visibility = View.GONE
        }

        // Boolean fields are shown through toString, so they read as "true" or "false".
        binding.placementAdqualityText.text = placementDebugInfo.isAdQualityActive.toString()
        binding.placementLoadedAdsText.text = placementDebugInfo.loadedAdsNetworkName
        // The network name is made selectable so it can be copied from the dialog.
        binding.placementLoadedAdsText.setTextIsSelectable(true)
        binding.placementIsLoadingNewAdText.text = placementDebugInfo.isLoadingNewAd.toString()
        binding.placementLastShownAdText.text = placementDebugInfo.lastShownAdNetworkName
        binding.placementLastShownAdText.setTextIsSelectable(true)

        // The history button appears only when placementHistory is neither null nor empty, and is
        // hidden otherwise. Each tap builds and shows a new history dialog, and this dialog is not
        // dismissed by the tap.
        if (!placementDebugInfo.placementHistory.isNullOrEmpty()) {
            binding.buttonCreativesHostory.setOnClickListener {
                val dialog = AATKitDebugShakePlacementCreativeHistoryDialog(context, configuration, debugInfoObject, placementDebugInfo)
                dialog.show()
            }
        } else
            binding.buttonCreativesHostory.visibility = View.GONE

        // Content is set last, once every field and listener above has been applied.
        this.setContentView(binding.root)
    }
}
