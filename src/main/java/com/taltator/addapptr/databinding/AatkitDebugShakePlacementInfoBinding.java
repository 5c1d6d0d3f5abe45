/*
 * Inflates or wraps the layout aatkit_debug_shake_placement_info and gives typed access to its
 * header, logo, button and placement-row views. Both inflate overloads lead to bind, which looks
 * up each child view by its R.id and throws if any one is absent. Only after every lookup succeeds
 * does bind call the private constructor, so a binding never exists with a partly resolved view
 * set. The fields are final and set once, so a binding is tied to the one inflated view tree it
 * was built from.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

/**
 * The constructor is private, so instances come only from bind, directly or through inflate; all
 * the view fields are public and final and can be read straight off the binding.
 */
public final class AatkitDebugShakePlacementInfoBinding implements ViewBinding {
  /**
   * Holds the view given to bind, already cast to LinearLayout. getRoot returns it, and it is the
   * view a caller adds to a window or parent.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The left, center and right logo images, headers and logo ConstraintLayouts come in matching
   * triplets. Each was found by its own id, so swapping ids in the layout would silently swap
   * which field points at which position.
   */
  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

  /**
   * The field name follows the layout id button_creatives_hostory exactly. Renaming either the id
   * or the field alone breaks the lookup in bind or the code that reads this field.
   */
  @NonNull
  public final Button buttonCreativesHostory;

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

  /**
   * Each placement row named placementX is bound as a plain TextView, a Barrier, a divider View
   * and a TextView with a Text suffix; every row except the name row follows this four-view
   * pattern.
   */
  @NonNull
  public final TextView placementAdquality;

  @NonNull
  public final Barrier placementAdqualityBarrier;

  @NonNull
  public final View placementAdqualityDivider;

  @NonNull
  public final TextView placementAdqualityText;

  /**
   * This Barrier stands apart from the per-row barriers and is bound through its own id,
   * placement_barrier.
   */
  @NonNull
  public final Barrier placementBarrier;

  @NonNull
  public final TextView placementInterval;

  @NonNull
  public final Barrier placementIntervalBarrier;

  @NonNull
  public final View placementIntervalDivider;

  @NonNull
  public final TextView placementIntervalText;

  @NonNull
  public final TextView placementIsLoadingNewAd;

  @NonNull
  public final Barrier placementIsLoadingNewAdBarrier;

  @NonNull
  public final View placementIsLoadingNewAdDivider;

  @NonNull
  public final TextView placementIsLoadingNewAdText;

  @NonNull
  public final TextView placementLastShownAd;

  @NonNull
  public final Barrier placementLastShownAdBarrier;

  @NonNull
  public final View placementLastShownAdDivider;

  @NonNull
  public final TextView placementLastShownAdText;

  @NonNull
  public final TextView placementLoadedAds;

  @NonNull
  public final Barrier placementLoadedAdsBarrier;

  @NonNull
  public final View placementLoadedAdsDivider;

  @NonNull
  public final TextView placementLoadedAdsText;

  /**
   * The name row is bound with only three views: no Barrier is looked up for it, unlike the other
   * placement rows.
   */
  @NonNull
  public final TextView placementName;

  @NonNull
  public final View placementNameDivider;

  @NonNull
  public final TextView placementNameText;

  @NonNull
  public final TextView placementType;

  @NonNull
  public final Barrier placementTypeBarrier;

  @NonNull
  public final View placementTypeDivider;

  @NonNull
  public final TextView placementTypeText;

  private AatkitDebugShakePlacementInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull Button buttonCreativesHostory,
      @NonNull TextView headerCenter, @NonNull TextView headerLeft, @NonNull TextView headerRight,
      @NonNull ConstraintLayout logoCenter, @NonNull ConstraintLayout logoLeft,
      @NonNull ConstraintLayout logoRight, @NonNull TextView placementAdquality,
      @NonNull Barrier placementAdqualityBarrier, @NonNull View placementAdqualityDivider,
      @NonNull TextView placementAdqualityText, @NonNull Barrier placementBarrier,
      @NonNull TextView placementInterval, @NonNull Barrier placementIntervalBarrier,
      @NonNull View placementIntervalDivider, @NonNull TextView placementIntervalText,
      @NonNull TextView placementIsLoadingNewAd,
      @NonNull Barrier placementIsLoadingNewAdBarrier,
      @NonNull View placementIsLoadingNewAdDivider,
      @NonNull TextView placementIsLoadingNewAdText, @NonNull TextView placementLastShownAd,
      @NonNull Barrier placementLastShownAdBarrier, @NonNull View placementLastShownAdDivider,
      @NonNull TextView placementLastShownAdText, @NonNull TextView placementLoadedAds,
      @NonNull Barrier placementLoadedAdsBarrier, @NonNull View placementLoadedAdsDivider,
      @NonNull TextView placementLoadedAdsText, @NonNull TextView placementName,
      @NonNull View placementNameDivider, @NonNull TextView placementNameText,
      @NonNull TextView placementType, @NonNull Barrier placementTypeBarrier,
      @NonNull View placementTypeDivider, @NonNull TextView placementTypeText) {
    // Every final field must be assigned here; the compiler rejects the class if one is left out,
    // so adding a view means adding a parameter, a field and an assignment.
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.buttonCreativesHostory = buttonCreativesHostory;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
    this.placementAdquality = placementAdquality;
    this.placementAdqualityBarrier = placementAdqualityBarrier;
    this.placementAdqualityDivider = placementAdqualityDivider;
    this.placementAdqualityText = placementAdqualityText;
    this.placementBarrier = placementBarrier;
    this.placementInterval = placementInterval;
    this.placementIntervalBarrier = placementIntervalBarrier;
    this.placementIntervalDivider = placementIntervalDivider;
    this.placementIntervalText = placementIntervalText;
    this.placementIsLoadingNewAd = placementIsLoadingNewAd;
    this.placementIsLoadingNewAdBarrier = placementIsLoadingNewAdBarrier;
    this.placementIsLoadingNewAdDivider = placementIsLoadingNewAdDivider;
    this.placementIsLoadingNewAdText = placementIsLoadingNewAdText;
    this.placementLastShownAd = placementLastShownAd;
    this.placementLastShownAdBarrier = placementLastShownAdBarrier;
    this.placementLastShownAdDivider = placementLastShownAdDivider;
    this.placementLastShownAdText = placementLastShownAdText;
    this.placementLoadedAds = placementLoadedAds;
    this.placementLoadedAdsBarrier = placementLoadedAdsBarrier;
    this.placementLoadedAdsDivider = placementLoadedAdsDivider;
    this.placementLoadedAdsText = placementLoadedAdsText;
    this.placementName = placementName;
    this.placementNameDivider = placementNameDivider;
    this.placementNameText = placementNameText;
    this.placementType = placementType;
    this.placementTypeBarrier = placementTypeBarrier;
    this.placementTypeDivider = placementTypeDivider;
    this.placementTypeText = placementTypeText;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers get the concrete root type
   * without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach. Without a parent, LayoutInflater cannot build
   * layout params for the root, so the root's layout_ attributes from the XML take effect only
   * once the caller adds it to a parent.
   */
  @NonNull
  public static AatkitDebugShakePlacementInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent may be passed only to supply layout params; the view is added to it only when
   * attachToParent is true.
   */
  @NonNull
  public static AatkitDebugShakePlacementInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the inflated root itself rather than the
    // parent; attaching is done separately below so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.aatkit_debug_shake_placement_info, parent, false);
    // Reaching addView with attachToParent true needs a non-null parent; the null parent from the
    // one-argument overload is only paired with false.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflating means a layout lacking any expected id fails here, at
    // creation, instead of later when a field is used.
    return bind(root);
  }

  /**
   * Accepts any view but needs it to be a LinearLayout, because the constructor call casts it;
   * another root type leads to a ClassCastException once all lookups succeed. Lookups go through
   * ViewBindings.findChildViewById on this root.
   */
  @NonNull
  public static AatkitDebugShakePlacementInfoBinding bind(@NonNull View rootView) {
    // Looks up every child view in order; the first missing one aborts with its id.
    int id;
    // The labeled block lets each failed lookup jump past the return to the throw at the end.
    // Because id is set before each lookup, it always holds the id that failed. For example, if
    // app_logo_left is absent, id is R.id.app_logo_left when the break runs.
    missingId: {
      // Lookups run in alphabetical order of id name. The order only decides which missing id is
      // reported when several are absent, since the first null stops the search.
      id = R.id.app_logo_center;
      ImageView appLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (appLogoCenter == null) {
        break missingId;
      }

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

      id = R.id.button_creatives_hostory;
      Button buttonCreativesHostory = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreativesHostory == null) {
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

      id = R.id.placement_adquality;
      TextView placementAdquality = ViewBindings.findChildViewById(rootView, id);
      if (placementAdquality == null) {
        break missingId;
      }

      id = R.id.placement_adquality_barrier;
      Barrier placementAdqualityBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementAdqualityBarrier == null) {
        break missingId;
      }

      id = R.id.placement_adquality_divider;
      View placementAdqualityDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementAdqualityDivider == null) {
        break missingId;
      }

      id = R.id.placement_adquality_text;
      TextView placementAdqualityText = ViewBindings.findChildViewById(rootView, id);
      if (placementAdqualityText == null) {
        break missingId;
      }

      // Looked up like the row views, so the layout must contain a Barrier with id
      // placement_barrier even though no row-specific field uses it.
      id = R.id.placement_barrier;
      Barrier placementBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementBarrier == null) {
        break missingId;
      }

      id = R.id.placement_interval;
      TextView placementInterval = ViewBindings.findChildViewById(rootView, id);
      if (placementInterval == null) {
        break missingId;
      }

      id = R.id.placement_interval_barrier;
      Barrier placementIntervalBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementIntervalBarrier == null) {
        break missingId;
      }

      id = R.id.placement_interval_divider;
      View placementIntervalDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementIntervalDivider == null) {
        break missingId;
      }

      id = R.id.placement_interval_text;
      TextView placementIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (placementIntervalText == null) {
        break missingId;
      }

      id = R.id.placement_is_loading_new_ad;
      TextView placementIsLoadingNewAd = ViewBindings.findChildViewById(rootView, id);
      if (placementIsLoadingNewAd == null) {
        break missingId;
      }

      id = R.id.placement_is_loading_new_ad_barrier;
      Barrier placementIsLoadingNewAdBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementIsLoadingNewAdBarrier == null) {
        break missingId;
      }

      id = R.id.placement_is_loading_new_ad_divider;
      View placementIsLoadingNewAdDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementIsLoadingNewAdDivider == null) {
        break missingId;
      }

      id = R.id.placement_is_loading_new_ad_text;
      TextView placementIsLoadingNewAdText = ViewBindings.findChildViewById(rootView, id);
      if (placementIsLoadingNewAdText == null) {
        break missingId;
      }

      id = R.id.placement_last_shown_ad;
      TextView placementLastShownAd = ViewBindings.findChildViewById(rootView, id);
      if (placementLastShownAd == null) {
        break missingId;
      }

      id = R.id.placement_last_shown_ad_barrier;
      Barrier placementLastShownAdBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementLastShownAdBarrier == null) {
        break missingId;
      }

      id = R.id.placement_last_shown_ad_divider;
      View placementLastShownAdDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementLastShownAdDivider == null) {
        break missingId;
      }

      id = R.id.placement_last_shown_ad_text;
      TextView placementLastShownAdText = ViewBindings.findChildViewById(rootView, id);
      if (placementLastShownAdText == null) {
        break missingId;
      }

      id = R.id.placement_loaded_ads;
      TextView placementLoadedAds = ViewBindings.findChildViewById(rootView, id);
      if (placementLoadedAds == null) {
        break missingId;
      }

      id = R.id.placement_loaded_ads_barrier;
      Barrier placementLoadedAdsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementLoadedAdsBarrier == null) {
        break missingId;
      }

      id = R.id.placement_loaded_ads_divider;
      View placementLoadedAdsDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementLoadedAdsDivider == null) {
        break missingId;
      }

      id = R.id.placement_loaded_ads_text;
      TextView placementLoadedAdsText = ViewBindings.findChildViewById(rootView, id);
      if (placementLoadedAdsText == null) {
        break missingId;
      }

      // The name row lookups skip a barrier id, so the layout is not required to have a
      // placement_name_barrier.
      id = R.id.placement_name;
      TextView placementName = ViewBindings.findChildViewById(rootView, id);
      if (placementName == null) {
        break missingId;
      }

      id = R.id.placement_name_divider;
      View placementNameDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementNameDivider == null) {
        break missingId;
      }

      id = R.id.placement_name_text;
      TextView placementNameText = ViewBindings.findChildViewById(rootView, id);
      if (placementNameText == null) {
        break missingId;
      }

      id = R.id.placement_type;
      TextView placementType = ViewBindings.findChildViewById(rootView, id);
      if (placementType == null) {
        break missingId;
      }

      id = R.id.placement_type_barrier;
      Barrier placementTypeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementTypeBarrier == null) {
        break missingId;
      }

      id = R.id.placement_type_divider;
      View placementTypeDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementTypeDivider == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all the lookups above found their
      // views.
      id = R.id.placement_type_text;
      TextView placementTypeText = ViewBindings.findChildViewById(rootView, id);
      if (placementTypeText == null) {
        break missingId;
      }

      // The cast to LinearLayout is the only type check on the root; the children's types rest on
      // the generic return of findChildViewById matching each declared local type.
      return new AatkitDebugShakePlacementInfoBinding((LinearLayout) rootView, appLogoCenter,
          appLogoLeft, appLogoRight, buttonCreativesHostory, headerCenter, headerLeft, headerRight,
          logoCenter, logoLeft, logoRight, placementAdquality, placementAdqualityBarrier,
          placementAdqualityDivider, placementAdqualityText, placementBarrier, placementInterval,
          placementIntervalBarrier, placementIntervalDivider, placementIntervalText,
          placementIsLoadingNewAd, placementIsLoadingNewAdBarrier, placementIsLoadingNewAdDivider,
          placementIsLoadingNewAdText, placementLastShownAd, placementLastShownAdBarrier,
          placementLastShownAdDivider, placementLastShownAdText, placementLoadedAds,
          placementLoadedAdsBarrier, placementLoadedAdsDivider, placementLoadedAdsText,
          placementName, placementNameDivider, placementNameText, placementType,
          placementTypeBarrier, placementTypeDivider, placementTypeText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, for the app_logo_left example a name ending in id/app_logo_left, so the message points
    // to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so both inflate overloads and
    // bind either return a complete binding or throw; callers never see a null result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
