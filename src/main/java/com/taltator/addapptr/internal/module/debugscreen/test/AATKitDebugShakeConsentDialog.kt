/*
 * Builds the consent section of the shake debug screen as a bottom-sheet dialog. It inflates its
 * view binding, arranges the logo header by the configured alignment, fills the message view with
 * consent HTML from the base class, and opens fully expanded.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo

internal class AATKitDebugShakeConsentDialog(context: Context, configuration: AATKitDebugScreenConfiguration?, debugInfoObject: AATKitDebugInfo) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Set once in onCreate; the non-null accessor below throws if it is read before that.
     */
    private var _binding: AatkitDebugShakeDialogBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps an existing binding, so a repeated onCreate reuses the same views
        // instead of inflating a second tree.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // With no configuration or no alignment, all three logo blocks stay visible and no title
        // is set. Otherwise the other two blocks are hidden and the title and logo go into the
        // chosen one.
        configuration?.logoAlignment?.also {
            when (it) {
                AATKitShakeScreenLogoAlignment.Center -> {
                    binding.logoRight.visibility = View.GONE
                    binding.logoLeft.visibility = View.GONE
                    binding.headerCenter.text = configuration?.title

                    // A set drawable wins, and the resource id is used only when the drawable is
                    // null. If both are null, the image keeps its layout default.
                    configuration?.appLogoDrawable?.also { drawable ->
                        binding.appLogoCenter.setImageDrawable(drawable)
                    }?: run {
                        configuration?.appLogoFromResources?.also { resourceInt ->
                            binding.appLogoCenter.setImageResource(resourceInt)
                        }
                    }
                }

                AATKitShakeScreenLogoAlignment.Left -> {
                    binding.logoRight.visibility = View.GONE
                    binding.logoCenter.visibility = View.GONE
                    binding.headerLeft.text = configuration?.title

                    configuration?.appLogoDrawable?.also { drawable ->
                        binding.appLogoLeft.setImageDrawable(drawable)
                    }?: run {
                        configuration?.appLogoFromResources?.also { resourceInt ->
                            binding.appLogoLeft.setImageResource(resourceInt)
                        }
                    }
                }

                AATKitShakeScreenLogoAlignment.Right -> {
                    binding.logoCenter.visibility = View.GONE
                    binding.logoLeft.visibility = View.GONE
                    binding.headerRight.text = configuration?.title

                    configuration?.appLogoDrawable?.also { drawable ->
                        binding.appLogoRight.setImageDrawable(drawable)
                    }?: run {
                        configuration?.appLogoFromResources?.also { resourceInt ->
                            binding.appLogoRight.setImageResource(resourceInt)
                        }
                    }
                }
            }
        }

        val debugTextView = binding.debugDialogMessage
        debugTextView.setHtmlText(createConsentHtmlInfoObject())

        // Expands the sheet fully instead of opening it at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // The content view is set last, after every view in the binding has been configured.
        setContentView(binding.root)
    }
}
