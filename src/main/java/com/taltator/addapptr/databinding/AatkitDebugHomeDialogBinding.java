/*
 * Holds typed references to the views of the debug home dialog layout, whose root is a
 * LinearLayout. inflate creates the layout from the resource and hands the result to bind. bind
 * looks up each of the nineteen child views by id, in a fixed order, and builds the binding only
 * when every one is found. Otherwise it throws with the resource name of the first missing view.
 * All fields are final and set once by the private constructor.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

public final class AatkitDebugHomeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button consentButton;

  @NonNull
  public final ConstraintLayout containerForDebugLog;

  @NonNull
  public final ConstraintLayout containerForFilterRules;

  @NonNull
  public final TextView debugDialogMessage;

  @NonNull
  public final TextView headerCenter;

  @NonNull
  public final TextView headerLeft;

  @NonNull
  public final TextView headerRight;

  @NonNull
  public final ConstraintLayout logoCenter;

  @NonNull
  public final ConstraintLayout logoLeft;

  @NonNull
  public final ConstraintLayout logoRight;

  @NonNull
  public final Button placementButton;

  @NonNull
  public final Button shareToEmail;

  @NonNull
  public final Switch switchDebugLog;

  @NonNull
  public final Switch switchDeviceFilterRules;

  @NonNull
  public final Button thirdPartiesButton;

  /**
   * Private, so bind is the only way to obtain an instance, and it passes in only non-null views.
   */
  private AatkitDebugHomeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull Button closeButton, @NonNull Button consentButton,
      @NonNull ConstraintLayout containerForDebugLog,
      @NonNull ConstraintLayout containerForFilterRules, @NonNull TextView debugDialogMessage,
      @NonNull TextView headerCenter, @NonNull TextView headerLeft, @NonNull TextView headerRight,
      @NonNull ConstraintLayout logoCenter, @NonNull ConstraintLayout logoLeft,
      @NonNull ConstraintLayout logoRight, @NonNull Button placementButton,
      @NonNull Button shareToEmail, @NonNull Switch switchDebugLog,
      @NonNull Switch switchDeviceFilterRules, @NonNull Button thirdPartiesButton) {
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.closeButton = closeButton;
    this.consentButton = consentButton;
    this.containerForDebugLog = containerForDebugLog;
    this.containerForFilterRules = containerForFilterRules;
    this.debugDialogMessage = debugDialogMessage;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
    this.placementButton = placementButton;
    this.shareToEmail = shareToEmail;
    this.switchDebugLog = switchDebugLog;
    this.switchDeviceFilterRules = switchDeviceFilterRules;
    this.thirdPartiesButton = thirdPartiesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no layout params from a parent are applied
    // to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the inflater returns the inflated root itself rather
    // than the parent, and bind receives the layout's own root.
    View root = inflater.inflate(R.layout.aatkit_debug_home_dialog, parent, false);
    if (attachToParent) {
      // Attaching happens only after inflation, as a separate step, when the caller asks for it.
      parent.addView(root);
    }
    // Binding runs on every inflate, so a layout missing any required view fails at once instead
    // of at first use.
    return bind(root);
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an exception.
    int id;
    // A labeled block: each break skips the return and falls through to the exception code after
    // the block, with id still holding the id that failed.
    missingId: {
      // id is set before each lookup so that, after a break, it names exactly the view that was
      // not found.
      id = R.id.app_logo_center;
      // Looks up the view with this id under rootView, typed to the declared local type; a null
      // result means the layout lacks it.
      ImageView appLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (appLogoCenter == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so if several views are missing only the first one in
      // this order is reported.
      id = R.id.app_logo_left;
      ImageView appLogoLeft = ViewBindings.findChildViewById(rootView, id);
      if (appLogoLeft == null) {
        break missingId;
      }

      id = R.id.app_logo_right;
      ImageView appLogoRight = ViewBindings.findChildViewById(rootView, id);
      if (appLogoRight == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.consent_button;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
        break missingId;
      }

      id = R.id.container_for_debug_log;
      ConstraintLayout containerForDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (containerForDebugLog == null) {
        break missingId;
      }

      id = R.id.container_for_filter_rules;
      ConstraintLayout containerForFilterRules = ViewBindings.findChildViewById(rootView, id);
      if (containerForFilterRules == null) {
        break missingId;
      }

      id = R.id.debugDialogMessage;
      TextView debugDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (debugDialogMessage == null) {
        break missingId;
      }

      id = R.id.header_center;
      TextView headerCenter = ViewBindings.findChildViewById(rootView, id);
      if (headerCenter == null) {
        break missingId;
      }

      id = R.id.header_left;
      TextView headerLeft = ViewBindings.findChildViewById(rootView, id);
      if (headerLeft == null) {
        break missingId;
      }

      id = R.id.header_right;
      TextView headerRight = ViewBindings.findChildViewById(rootView, id);
      if (headerRight == null) {
        break missingId;
      }

      id = R.id.logo_center;
      ConstraintLayout logoCenter = ViewBindings.findChildViewById(rootView, id);
      if (logoCenter == null) {
        break missingId;
      }

      id = R.id.logo_left;
      ConstraintLayout logoLeft = ViewBindings.findChildViewById(rootView, id);
      if (logoLeft == null) {
        break missingId;
      }

      id = R.id.logo_right;
      ConstraintLayout logoRight = ViewBindings.findChildViewById(rootView, id);
      if (logoRight == null) {
        break missingId;
      }

      id = R.id.placement_button;
      Button placementButton = ViewBindings.findChildViewById(rootView, id);
      if (placementButton == null) {
        break missingId;
      }

      id = R.id.shareToEmail;
      Button shareToEmail = ViewBindings.findChildViewById(rootView, id);
      if (shareToEmail == null) {
        break missingId;
      }

      id = R.id.switch_debug_log;
      Switch switchDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugLog == null) {
        break missingId;
      }

      id = R.id.switch_device_filter_rules;
      Switch switchDeviceFilterRules = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceFilterRules == null) {
        break missingId;
      }

      id = R.id.third_parties_button;
      Button thirdPartiesButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartiesButton == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout; a different root type would throw a
      // ClassCastException here.
      return new AatkitDebugHomeDialogBinding((LinearLayout) rootView, appLogoCenter, appLogoLeft,
          appLogoRight, closeButton, consentButton, containerForDebugLog, containerForFilterRules,
          debugDialogMessage, headerCenter, headerLeft, headerRight, logoCenter, logoLeft,
          logoRight, placementButton, shareToEmail, switchDebugLog, switchDeviceFilterRules,
          thirdPartiesButton);
    }
    // Converts the numeric id into its resource name so the message names the view instead of
    // showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown, not a null return, so callers of bind and inflate either
    // get a complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
