/*
 * Binds the view_game_item_default_new layout, rooted at a NewGameItemView, to the root and ten
 * required child views. The inflate methods build the tree and always route it through bind, so
 * both entry points share one validation path. bind resolves the ten ids one after another, stops
 * at the first absent one and throws, and constructs the object only when nothing is missing. The
 * fields are final, so a binding keeps the same views for its whole life.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;
import com.bralevo.unified.view.NewGameItemView;

/**
 * Holds no logic beyond the references; all checking lives in bind.
 */
public final class ViewGameItemDefaultNewBinding implements ViewBinding {
  @NonNull
  public final NewGameItemView rootView;

  @NonNull
  public final View animationMock;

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
  public final ImageView viewGameIcon;

  @NonNull
  public final ImageView viewGameIconFavourite;

  @NonNull
  public final TextView viewGameTitle;

  /**
   * Assigns the eleven references exactly as passed, in the order bind collects them.
   */
  public ViewGameItemDefaultNewBinding(@NonNull NewGameItemView rootView,
      @NonNull View animationMock, @NonNull FrameLayout gameIconFavouriteContainerView,
      @NonNull RelativeLayout imageContainer, @NonNull TextView jackpotValue,
      @NonNull FrameLayout jackpotView, @NonNull ImageView placeholderBackground,
      @NonNull FrameLayout rippleEffectButton, @NonNull ImageView viewGameIcon,
      @NonNull ImageView viewGameIconFavourite, @NonNull TextView viewGameTitle) {
    this.rootView = rootView;
    this.animationMock = animationMock;
    this.gameIconFavouriteContainerView = gameIconFavouriteContainerView;
    this.imageContainer = imageContainer;
    this.jackpotValue = jackpotValue;
    this.jackpotView = jackpotView;
    this.placeholderBackground = placeholderBackground;
    this.rippleEffectButton = rippleEffectButton;
    this.viewGameIcon = viewGameIcon;
    this.viewGameIconFavourite = viewGameIconFavourite;
    this.viewGameTitle = viewGameTitle;
  }

  @Override
  @NonNull
  public NewGameItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGameItemDefaultNewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is not attached and receives no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemDefaultNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the call returns the inflated root; attaching, when asked,
    // happens separately below.
    View root = inflater.inflate(R.layout.view_game_item_default_new, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGameItemDefaultNewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    // Example: if animation_mock and game_icon_favourite_container_view are found but
    // image_container is not, id equals R.id.image_container at the break and the remaining seven
    // lookups are skipped.
    missingId: {
      id = R.id.animation_mock;
      View animationMock = ViewBindings.findChildViewById(rootView, id);
      if (animationMock == null) {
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

      id = R.id.view_game_title;
      TextView viewGameTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewGameTitle == null) {
        break missingId;
      }

      // The NewGameItemView cast is checked only here, after all ten views are found, so a wrong
      // root type surfaces as ClassCastException and never masks a missing child.
      return new ViewGameItemDefaultNewBinding((NewGameItemView) rootView, animationMock,
          gameIconFavouriteContainerView, imageContainer, jackpotValue, jackpotView,
          placeholderBackground, rippleEffectButton, viewGameIcon, viewGameIconFavourite,
          viewGameTitle);
    }
    // The resource name, e.g. "com.bralevo.unified:id/view_game_title", makes the failing view
    // identifiable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only one id is reported per call; if several are absent, each later one surfaces only after
    // the earlier ones exist.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
