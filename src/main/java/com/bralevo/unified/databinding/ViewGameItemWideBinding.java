/*
 * Binds the wide game item layout, whose root is a GameItemView, to typed references for fourteen
 * of its child views. Unlike the template bindings, inflate creates the layout as its own
 * hierarchy, adds it to a parent only on request, and binds from the inflated root, so getRoot
 * returns the GameItemView itself. bind looks the ids up in a fixed order and throws a
 * NullPointerException naming the first missing resource. Only after every lookup succeeds does it
 * cast the root to GameItemView. This layout has a content background view and no selection
 * checkbox.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;
import com.bralevo.unified.view.GameItemView;
import com.bralevo.unified.view.ProgressViewWithAnimation;

public final class ViewGameItemWideBinding implements ViewBinding {
  /**
   * Typed as GameItemView rather than View, so callers can use that class's own methods on the
   * root without casting.
   */
  @NonNull
  public final GameItemView rootView;

  @NonNull
  public final View contentBackgroundView;

  @NonNull
  public final FrameLayout gameIconFavouriteContainerView;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final TextView jackpotValue;

  @NonNull
  public final FrameLayout jackpotView;

  @NonNull
  public final ImageView placeholderBackground;

  @NonNull
  public final FrameLayout rippleEffectButton;

  @NonNull
  public final Button suggestedGameIcon;

  @NonNull
  public final ImageView viewGameIcon;

  @NonNull
  public final ImageView viewGameIconFavourite;

  @NonNull
  public final ImageView viewGameIconPlay;

  @NonNull
  public final ImageView viewGameIconUpdating;

  @NonNull
  public final ProgressViewWithAnimation viewGameProgress;

  @NonNull
  public final TextView viewGameTitle;

  /**
   * Keeps the views exactly as passed, with no checks; bind is the path that guarantees each one
   * exists.
   */
  public ViewGameItemWideBinding(@NonNull GameItemView rootView,
      @NonNull View contentBackgroundView, @NonNull FrameLayout gameIconFavouriteContainerView,
      @NonNull RelativeLayout imageContainer, @NonNull TextView jackpotValue,
      @NonNull FrameLayout jackpotView, @NonNull ImageView placeholderBackground,
      @NonNull FrameLayout rippleEffectButton, @NonNull Button suggestedGameIcon,
      @NonNull ImageView viewGameIcon, @NonNull ImageView viewGameIconFavourite,
      @NonNull ImageView viewGameIconPlay, @NonNull ImageView viewGameIconUpdating,
      @NonNull ProgressViewWithAnimation viewGameProgress, @NonNull TextView viewGameTitle) {
    this.rootView = rootView;
    this.contentBackgroundView = contentBackgroundView;
    this.gameIconFavouriteContainerView = gameIconFavouriteContainerView;
    this.imageContainer = imageContainer;
    this.jackpotValue = jackpotValue;
    this.jackpotView = jackpotView;
    this.placeholderBackground = placeholderBackground;
    this.rippleEffectButton = rippleEffectButton;
    this.suggestedGameIcon = suggestedGameIcon;
    this.viewGameIcon = viewGameIcon;
    this.viewGameIconFavourite = viewGameIconFavourite;
    this.viewGameIconPlay = viewGameIconPlay;
    this.viewGameIconUpdating = viewGameIconUpdating;
    this.viewGameProgress = viewGameProgress;
    this.viewGameTitle = viewGameTitle;
  }

  /**
   * Covariant override of ViewBinding.getRoot that returns the GameItemView type directly.
   */
  @Override
  @NonNull
  public GameItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGameItemWideBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root instead of the
    // parent. A parent that is passed only supplies layout params for that root.
    View root = inflater.inflate(R.layout.view_game_item_wide, parent, false);
    // Attaching is a separate step after inflation. A true flag requires a non-null parent; with a
    // null parent, addView is called on null and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds from the inflated root, so the lookups cover only this layout's views and never the
    // parent's other children.
    return bind(root);
  }

  @NonNull
  public static ViewGameItemWideBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block works as an early exit: each lookup sets id before searching, so a break
    // leaves id naming the missing view. With content_background_view and view_game_title both
    // absent, only content_background_view is reported, since it is checked first.
    missingId: {
      id = R.id.content_background_view;
      View contentBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (contentBackgroundView == null) {
        break missingId;
      }

      id = R.id.game_icon_favourite_container_view;
      FrameLayout gameIconFavouriteContainerView = ViewBindings.findChildViewById(rootView, id);
      if (gameIconFavouriteContainerView == null) {
        break missingId;
      }

      id = R.id.image_container;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.jackpot_value;
      TextView jackpotValue = ViewBindings.findChildViewById(rootView, id);
      if (jackpotValue == null) {
        break missingId;
      }

      id = R.id.jackpot_view;
      FrameLayout jackpotView = ViewBindings.findChildViewById(rootView, id);
      if (jackpotView == null) {
        break missingId;
      }

      id = R.id.placeholder_background;
      ImageView placeholderBackground = ViewBindings.findChildViewById(rootView, id);
      if (placeholderBackground == null) {
        break missingId;
      }

      id = R.id.ripple_effect_button;
      FrameLayout rippleEffectButton = ViewBindings.findChildViewById(rootView, id);
      if (rippleEffectButton == null) {
        break missingId;
      }

      id = R.id.suggested_game_icon;
      Button suggestedGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestedGameIcon == null) {
        break missingId;
      }

      id = R.id.view_game_icon;
      ImageView viewGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewGameIcon == null) {
        break missingId;
      }

      id = R.id.view_game_icon_favourite;
      ImageView viewGameIconFavourite = ViewBindings.findChildViewById(rootView, id);
      if (viewGameIconFavourite == null) {
        break missingId;
      }

      id = R.id.view_game_icon_play;
      ImageView viewGameIconPlay = ViewBindings.findChildViewById(rootView, id);
      if (viewGameIconPlay == null) {
        break missingId;
      }

      id = R.id.view_game_icon_updating;
      ImageView viewGameIconUpdating = ViewBindings.findChildViewById(rootView, id);
      if (viewGameIconUpdating == null) {
        break missingId;
      }

      id = R.id.view_game_progress;
      ProgressViewWithAnimation viewGameProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewGameProgress == null) {
        break missingId;
      }

      id = R.id.view_game_title;
      TextView viewGameTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewGameTitle == null) {
        break missingId;
      }

      // The cast runs only after all fourteen lookups succeed, so a root of another class that
      // holds every id fails here with a ClassCastException, not with the missing-view message.
      return new ViewGameItemWideBinding((GameItemView) rootView, contentBackgroundView,
          gameIconFavouriteContainerView, imageContainer, jackpotValue, jackpotView,
          placeholderBackground, rippleEffectButton, suggestedGameIcon, viewGameIcon,
          viewGameIconFavourite, viewGameIconPlay, viewGameIconUpdating, viewGameProgress,
          viewGameTitle);
    }
    // getResourceName gives the full package:type/entry name of the failing id for the message; it
    // throws Resources.NotFoundException instead if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
