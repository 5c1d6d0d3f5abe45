/*
 * Builds a bottom-sheet dialog that shows library debug details as HTML under an optional app logo
 * and title. In onCreate it inflates its view binding once and reads the logo alignment from the
 * configuration. It keeps one of three logo slots, hides the other two and fills the kept slot
 * with the title and image. It then loads the message text from createLibrariesHtmlInfoObject,
 * expands the sheet and sets the inflated root as the dialog content.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo

class AATKitDebugShakeLibrariesDialog(context: Context, configuration: AATKitDebugScreenConfiguration?, debugInfoObject: AATKitDebugInfo) :
    AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Nullable backing field for the inflated views; the binding getter below throws if it is read
     * before onCreate has assigned it, so every view access must come after inflation.
     */
    private var _binding: AatkitDebugShakeDialogBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The null check means a repeated onCreate reuses the views already inflated instead of
        // replacing them with a fresh, empty layout.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // Handle logo provided by a developer
        when (configuration?.logoAlignment) {
            // For Center only the centre logo block stays visible. A drawable takes precedence
            // over a resource id. With neither set, the image view keeps whatever the layout
            // defines.
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE

                binding.headerCenter.text = configuration?.title

                if (configuration?.appLogoDrawable != null)
                    binding.appLogoCenter.setImageDrawable(configuration?.appLogoDrawable)
                else if (configuration?.appLogoFromResources != null)
                    configuration?.appLogoFromResources?.let { binding.appLogoCenter.setImageResource(it) }
            }
            // Same pattern as Center, but the left block is kept and the right and centre blocks
            // are hidden.
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE

                binding.headerLeft.text = configuration?.title

                if (configuration?.appLogoDrawable != null)
                    binding.appLogoLeft.setImageDrawable(configuration?.appLogoDrawable)
                else if (configuration?.appLogoFromResources != null)
                    configuration?.appLogoFromResources?.let { binding.appLogoLeft.setImageResource(it) }
            }
            // Same pattern, keeping the right block and hiding the centre and left blocks.
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE

                binding.headerRight.text = configuration?.title

                if (configuration?.appLogoDrawable != null)
                    binding.appLogoRight.setImageDrawable(configuration?.appLogoDrawable)
                else if (configuration?.appLogoFromResources != null)
                    configuration?.appLogoFromResources?.let { binding.appLogoRight.setImageResource(it) }
            }
            // A null alignment, which also covers a null configuration, leaves all three logo
            // blocks visible and sets no title or image.
            null -> {}
        }

        binding.debugDialogMessage.setHtmlText(createLibrariesHtmlInfoObject())

        // Requesting the expanded state makes the sheet open at full content height rather than in
        // a partial peek.
        behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        // The content view is set only after every view in the binding has been filled, so the
        // root is attached already populated.
        this.setContentView(binding.root)
    }
}
