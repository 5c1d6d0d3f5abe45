/*
 * Holds typed references to the views of the debug shake dialog layout: a LinearLayout root with
 * three image views, a message text, three header texts and three ConstraintLayout containers.
 * Callers either use an inflate overload, which inflates the layout and then hands the new root to
 * bind, or call bind directly on a root that already exists. bind resolves each child once, so
 * later access needs no lookups. A binding object exists only when all ten children were found;
 * otherwise bind throws before constructing one.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

public final class AatkitDebugShakeDialogBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, as ViewBinding requires. bind casts the layout's
   * top view to LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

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

  private AatkitDebugShakeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull TextView debugDialogMessage,
      @NonNull TextView headerCenter, @NonNull TextView headerLeft, @NonNull TextView headerRight,
      @NonNull ConstraintLayout logoCenter, @NonNull ConstraintLayout logoLeft,
      @NonNull ConstraintLayout logoRight) {
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.debugDialogMessage = debugDialogMessage;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AatkitDebugShakeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root comes back detached, and its layout_ attributes get no
    // LayoutParams from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AatkitDebugShakeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so inflate returns the new root rather than the parent. The parent is
    // still passed so the root gets LayoutParams generated from it. Attaching, when asked for, is
    // done by hand in the next step.
    View root = inflater.inflate(R.layout.aatkit_debug_shake_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated instance of this layout. Each lookup searches beneath rootView and
   * yields null when the ID is absent or the view is of another kind of container.
   */
  @NonNull
  public static AatkitDebugShakeDialogBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves the block with id still holding the ID that failed, which tells the code
    // after the block which view to report. The return inside is reached only when all ten lookups
    // succeed.
    missingId: {
      id = R.id.app_logo_center;
      ImageView appLogoCenter = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appLogoCenter == null) {
        break missingId;
      }

      id = R.id.app_logo_left;
      ImageView appLogoLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appLogoLeft == null) {
        break missingId;
      }

      id = R.id.app_logo_right;
      ImageView appLogoRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appLogoRight == null) {
        break missingId;
      }

      id = R.id.debugDialogMessage;
      TextView debugDialogMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (debugDialogMessage == null) {
        break missingId;
      }

      id = R.id.header_center;
      TextView headerCenter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerCenter == null) {
        break missingId;
      }

      id = R.id.header_left;
      TextView headerLeft = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerLeft == null) {
        break missingId;
      }

      id = R.id.header_right;
      TextView headerRight = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerRight == null) {
        break missingId;
      }

      id = R.id.logo_center;
      ConstraintLayout logoCenter = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (logoCenter == null) {
        break missingId;
      }

      id = R.id.logo_left;
      ConstraintLayout logoLeft = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (logoLeft == null) {
        break missingId;
      }

      id = R.id.logo_right;
      ConstraintLayout logoRight = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (logoRight == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child was found.
      return new AatkitDebugShakeDialogBinding((LinearLayout) rootView, appLogoCenter, appLogoLeft,
          appLogoRight, debugDialogMessage, headerCenter, headerLeft, headerRight, logoCenter,
          logoLeft, logoRight);
    }
    // Example: if app_logo_right is missing, the search stops after the two logos before it, and
    // id holds R.id.app_logo_right. getResourceName then yields its full package:id/app_logo_right
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
