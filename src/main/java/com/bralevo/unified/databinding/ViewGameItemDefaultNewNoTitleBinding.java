/*
 * Binds the view_game_item_default_new_no_title layout, rooted at a NewGameItemView, to the root
 * and nine required child views. It resolves the same ids in the same order as
 * ViewGameItemDefaultNewBinding, except that view_game_title is neither looked up nor stored.
 * inflate builds the tree and passes it to bind. bind checks each id and throws on the first one
 * missing, so a binding exists only when all nine are present. The fields are final and set once.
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
 * Keeps no state beyond the ten view references assigned at construction.
 */
public final class ViewGameItemDefaultNewNoTitleBinding implements ViewBinding {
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

  /**
   * Copies the ten references into the final fields unchanged; it neither looks views up nor
   * rejects nulls.
   */
  public ViewGameItemDefaultNewNoTitleBinding(@NonNull NewGameItemView rootView,
      @NonNull View animationMock, @NonNull FrameLayout gameIconFavouriteContainerView,
      @NonNull RelativeLayout imageContainer, @NonNull TextView jackpotValue,
      @NonNull FrameLayout jackpotView, @NonNull ImageView placeholderBackground,
      @NonNull FrameLayout rippleEffectButton, @NonNull ImageView viewGameIcon,
      @NonNull ImageView viewGameIconFavourite) {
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
  }

  @Override
  @NonNull
  public NewGameItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGameItemDefaultNewNoTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemDefaultNewNoTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root, the view bind must
    // receive, even when parent is given.
    View root = inflater.inflate(R.layout.view_game_item_default_new_no_title, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here, before bind is
      // reached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGameItemDefaultNewNoTitleBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    // Example: with the first eight views present and view_game_icon_favourite absent, id is
    // R.id.view_game_icon_favourite at the break and no binding is built despite eight successes.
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

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if the
      // root is not a NewGameItemView.
      return new ViewGameItemDefaultNewNoTitleBinding((NewGameItemView) rootView, animationMock,
          gameIconFavouriteContainerView, imageContainer, jackpotValue, jackpotView,
          placeholderBackground, rippleEffectButton, viewGameIcon, viewGameIconFavourite);
    }
    // getResourceName yields a full name such as "com.bralevo.unified:id/animation_mock" for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException ends the call, so callers receive either a complete binding or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
