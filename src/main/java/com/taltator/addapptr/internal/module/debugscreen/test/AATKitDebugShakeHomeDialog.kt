/*
 * Shows the home screen of the shake debug tool as a bottom sheet that opens the consent,
 * placements and libraries dialogs, flips two flags and emails a full debug report. onCreate
 * inflates the binding, applies the configuration (logo layout and which controls are hidden),
 * fills the summary HTML, and wires click and switch listeners before setting the content view.
 * The filter-rules switch mirrors a SharedPreferences value, while the debug-log switch mirrors a
 * companion flag whose setter changes the Logger level. The email path joins the HTML from the
 * base-class builders, saves creative screenshots to MediaStore and starts the intent through
 * startActivityWithAdClickDetection.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment
import com.taltator.addapptr.databinding.AatkitDebugHomeDialogBinding
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Main [com.google.android.material.bottomsheet.BottomSheetDialog] with the list of buttons
 * allowing the user to navigate between different sections: Placements, Third Parties & Consent.
 * This Dialog also allows the user to toggle the device filter rules and the Log Messages Ticker.
 */
internal class AATKitDebugShakeHomeDialog(context: Context, configuration: AATKitDebugScreenConfiguration?, debugInfoObject: AATKitDebugInfo) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Key used as sharedPreference key in order to store the filter rules switch value
     * and set it as default after opening the dialog again, plus the debug log ticker flag.
     */
    companion object {
        /**
         * The key is used as it stands, with nothing appended after its trailing underscore, so
         * one stored value is shared by every dialog instance.
         */
        const val SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY = "aatkit_filter_rules_popup_presented_"

        // Debug Log Ticker flag
        var debugLogPopupPresented: Boolean = false
            set(value) {
                // The value lives in the companion, so it outlives each dialog and a reopened
                // dialog shows the last choice. Each assignment also resets the Logger level: true
                // gives VERBOSE and false gives ASSERT. The initial false comes from the
                // initializer, which bypasses the setter, so the level is left untouched until the
                // switch first changes.
                field = value
                if (value) {
                    Logger.setUserSetLogLevel(Log.VERBOSE)
                } else {
                    Logger.setUserSetLogLevel(Log.ASSERT)
                }
            }

        // Reports the intent to SafeDK's brand safety click detection before starting the activity
        @JvmStatic
        fun startActivityWithAdClickDetection(context: Context, intent: Intent?) {
            com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns before click detection and the start, so nothing is opened;
            // the debug line above is still logged.
            if (intent == null) {
                return
            }
            // The intent goes through the click detection first and is then started. Any exception
            // from startActivity reaches the caller, which catches it in sendDebugInfoToEmail.
            BrandSafetyUtils.detectAdClick(intent, "com.taltator.addapptr")
            context.startActivity(intent)
        }
    }

    /**
     * Same pattern as in the other dialogs: set once in onCreate, and the accessor throws if it is
     * read before that.
     */
    private var _binding: AatkitDebugHomeDialogBinding? = null
    private val binding get() = _binding!!

    /**
     * Every read goes to SharedPreferences with false as the default, and every write stores the
     * value there, so the switch state survives closing the dialog.
     */
    private var filteredRulesPopupPresented: Boolean = false
        get() = SharedPreferencesHelper.read(SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY, false)
        set(value) {
            field = value
            SharedPreferencesHelper.write(SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY, value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (_binding == null) {
            _binding = AatkitDebugHomeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // Switch default filtered rules value read from SharedPreferences
        binding.switchDeviceFilterRules.isChecked = filteredRulesPopupPresented
        // Both switches are seeded before their listeners are attached below, so this initial
        // setChecked neither writes back to preferences nor resets the Logger level.
        binding.switchDebugLog.isChecked = debugLogPopupPresented

        // Disable peek height, forcibly set the behavior so that the dialog is always open in
        // a fixed position
        setOnShowListener {
            // The sheet container is looked up only once the dialog is shown, by the id from the
            // material library's dialog layout; if it is absent, nothing is changed.
            val bottomSheet = (findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet))
            if (bottomSheet != null) {
                // With the sheet at MATCH_PARENT and the peek height equal to the full display
                // height, the collapsed state already shows the whole sheet.
                bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.peekHeight = bottomSheet.resources.displayMetrics.heightPixels
            }
        }

        // Logo Section
        configuration?.logoAlignment?.also {
            // Hides the two logo blocks that are not selected and writes the title and logo into
            // the chosen one, preferring a set drawable over the resource id. Without a
            // configuration or alignment, every block stays visible.
            when (it) {
                AATKitShakeScreenLogoAlignment.Center -> {
                    binding.logoRight.visibility = View.GONE
                    binding.logoLeft.visibility = View.GONE
                    binding.headerCenter.text = configuration?.title

                    configuration?.appLogoDrawable?.also { logoDrawable ->
                        binding.appLogoCenter.setImageDrawable(logoDrawable)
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

                    configuration?.appLogoDrawable?.also { logoDrawable ->
                        binding.appLogoLeft.setImageDrawable(logoDrawable)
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

                    configuration?.appLogoDrawable?.also { logoDrawable ->
                        binding.appLogoRight.setImageDrawable(logoDrawable)
                    }?: run {
                        configuration?.appLogoFromResources?.also { resourceInt ->
                            binding.appLogoRight.setImageResource(resourceInt)
                        }
                    }
                }
            }
        }

        // Consent Section
        configuration?.also {
            // These four checks only hide controls, so with a null configuration the consent
            // button, both toggle rows and the close button all stay visible.
            if (!it.showConsent) {
                binding.consentButton.visibility = View.GONE
            }
        }

        // Filter rules section
        configuration?.also {
            if (!it.showDeviceFilteredRulesToggle) {
                binding.containerForFilterRules.visibility = View.GONE
            }
        }

        // Debug Log Ticker
        configuration?.also {
            if (!it.showDebugLogsToggle) {
                binding.containerForDebugLog.visibility = View.GONE
            }
        }

        // Close button
        configuration?.also {
            if (!it.showCloseButton) {
                binding.closeButton.visibility = View.GONE
            }
        }


        val debugTextView = binding.debugDialogMessage
        debugTextView.setHtmlText(createHomeHtmlInfoObject())

        // If consent button is clicked, we switch to the consent section using a new screen
        binding.consentButton.setOnClickListener {
            // Each click builds and shows a new section dialog with the same configuration and
            // debug info. This dialog is not dismissed, so it stays open underneath.
            AATKitDebugShakeConsentDialog(context, configuration, debugInfoObject).show()
        }

        // If placement button is clicked, we switch to the placements section using a new screen
        binding.placementButton.setOnClickListener {
            AATKitDebugShakePlacementsDialog(context, configuration, debugInfoObject).show()
        }

        // If thirdParties button is clicked, we switch to the libraries section using a new screen
        binding.thirdPartiesButton.setOnClickListener {
            AATKitDebugShakeLibrariesDialog(context, configuration, debugInfoObject).show()
        }

        // If shareEmail button is clicked
        binding.shareToEmail.setOnClickListener {
            sendDebugInfoToEmail()
        }

        // If close button is clicked
        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // Switches Logic
        binding.switchDeviceFilterRules.setOnCheckedChangeListener { _, isChecked ->
            filteredRulesPopupPresented = isChecked
        }

        // Assigning the flag runs its setter, so toggling the switch changes the Logger level at
        // once.
        binding.switchDebugLog.setOnCheckedChangeListener { _, isChecked ->
            debugLogPopupPresented = isChecked
        }

        setContentView(binding.root)
    }

    @SuppressLint("UseKtx")
    private fun sendDebugInfoToEmail() {
        // SEND_MULTIPLE is used so that EXTRA_STREAM can carry a list of screenshot Uris.
        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        sendIntent.setDataAndType(Uri.parse("mailto"), "text/html")
        // The recipient is the configured address in a one-element array; a null configuration
        // gives a null element.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(configuration?.shareEmail))

        // Subject
        var subject = "AATKit Shake Debug, "
        // The subject is "AATKit Shake Debug, " followed by the advertising id, a comma and the
        // current time formatted day/month/year with a 24-hour clock in the US locale.
        subject += debugInfoObject.advertisingId + ", "
        subject += SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(Date())
        sendIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            subject
        )
        val allTests = StringBuilder()
        // The body sections come in a fixed order (general, placement, consent, libraries), each
        // with a header and separated by <br> tags.
        allTests.append("-- General Information --<br>")
            .append(createHomeHtmlInfoObject(true))
            .append("<br><br>")
            .append("-- Placement Information --<br>")
            .append(createPlacementsHtmlInfoObject())
            .append("<br>")
            .append("-- Consent Information --<br>")
            .append(createConsentHtmlInfoObject())
            .append("<br>")
            .append("-- Libraries Information --<br>")
            .append(createLibrariesHtmlInfoObject())

        var error: Exception?
        val imageUris = ArrayList<Uri>()
        // attachScreenshots returns its failure instead of throwing it, and apply passes that
        // result into error.
        attachScreenshots(sendIntent, imageUris).apply {
            error = this
        }

        // A screenshot failure is logged at ERROR level when loggable and shown in a toast, but
        // the email is still sent without images.
        error?.also {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Error adding images to email"), it)
            }
            // We can continue sending an email without the screenshots
            Toast.makeText(context, "Cannot attach creatives screenshots", Toast.LENGTH_SHORT).show()
        }

        // Adding text to the email
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Please find all the shake debug information below: \n\n "
                    + createHtmlFromTest(allTests)
        )

        // Reset so that the screenshot error already reported is not shown again as a send
        // failure.
        error = null
        // Trying to open the email activity
        try {
            // Any exception from starting the activity, such as no app handling the intent, is
            // caught and reported through the toast below.
            startActivityWithAdClickDetection(
                context,
                sendIntent
            )
        } catch (e: Exception) {
            error = e
        }

        error?.also {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Error sending email"), it)
            }
            Toast.makeText(context, "Cannot find email client", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Saves every history snapshot of every placement to MediaStore as
     * networkName_networkTime_networkKey_additionalInfo.jpg and adds each returned content Uri to
     * imageUris, which the caller owns. Placements with a null history are skipped. Returns the
     * caught exception, or null when every insert succeeded.
     */
    private fun attachScreenshots(
        sendIntent: Intent,
        imageUris: ArrayList<Uri>,
    ): Exception? {
        var error: Exception? = null
        try {
            // Attach all the screenshots associated to each creative
            debugInfoObject.placementDebugInfo.forEach { placementDebugInfo ->
                placementDebugInfo.placementHistory?.forEach { historyInfo ->
                    val url = MediaStore.Images.Media.insertImage(
                        context.contentResolver,
                        historyInfo.snapshotBitmap,
                        historyInfo.networkName + '_' + historyInfo.networkTime + '_' + historyInfo.networkKey + '_' + historyInfo.additionalInfo + ".jpg",
                        null
                    )
                    imageUris.add(Uri.parse(url))
                }
            }

            // Check if we've added any image
            if (imageUris.isNotEmpty()) {
                // EXTRA_STREAM is set only when at least one image was saved. An exception
                // anywhere in the loop skips this line, so no screenshots are attached even though
                // earlier inserts stay in MediaStore.
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUris)
            }
        } catch (e: Exception) {
            error = e
        }

        return error
    }
}
