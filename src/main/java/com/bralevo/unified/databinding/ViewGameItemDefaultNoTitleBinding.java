/*
 * Gives typed, final access to the children of the view_game_item_default_no_title layout, so
 * callers do not repeat id lookups. Both inflate overloads inflate that layout and hand its root
 * to bind. bind finds thirteen required children by id, casts the root to GameItemView and builds
 * the binding. It throws if any child is absent. The instance holds only the references set by its
 * constructor and keeps no other state.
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

public final class ViewGameItemDefaultNoTitleBinding implements ViewBinding {
  /**
   * This is the same object passed to bind, after the cast, so getRoot and this field always refer
   * to the top of the inflated hierarchy.
   */
  @NonNull
  public final GameItemView rootView;

  @NonNull
  public final FrameLayout gameIconFavouriteContainerView;

  @NonNull
  public final ImageView gameSelectCheckbox;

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

  /**
   * Stores each argument as it is, with no null checks; bind is the path that checks every child
   * for null before calling this.
   */
  public ViewGameItemDefaultNoTitleBinding(@NonNull GameItemView rootView,
      @NonNull FrameLayout gameIconFavouriteContainerView, @NonNull ImageView gameSelectCheckbox,
      @NonNull RelativeLayout imageContainer, @NonNull TextView jackpotValue,
      @NonNull FrameLayout jackpotView, @NonNull ImageView placeholderBackground,
      @NonNull FrameLayout rippleEffectButton, @NonNull Button suggestedGameIcon,
      @NonNull ImageView viewGameIcon, @NonNull ImageView viewGameIconFavourite,
      @NonNull ImageView viewGameIconPlay, @NonNull ImageView viewGameIconUpdating,
      @NonNull ProgressViewWithAnimation viewGameProgress) {
    this.rootView = rootView;
    this.gameIconFavouriteContainerView = gameIconFavouriteContainerView;
    this.gameSelectCheckbox = gameSelectCheckbox;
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
  }

  @Override
  @NonNull
  public GameItemView getRoot() {
    // The return type is narrowed from View to GameItemView, so callers can use the custom view's
    // own members without a cast.
    return rootView;
  }

  @NonNull
  public static ViewGameItemDefaultNoTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to resolve the root's XML layout parameters
    // against, so the caller must set or accept default parameters when adding the view later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemDefaultNoTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, even when a parent is given; the parent is used only
    // to build layout parameters, and attaching is done below by hand.
    View root = inflater.inflate(R.layout.view_game_item_default_no_title, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after the optional attach, so a missing child throws only after the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ViewGameItemDefaultNoTitleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // Any break jumps past the return to the throw, with id still holding the id that failed. If,
    // for example, jackpot_value is absent, the first four lookups succeed and the message names
    // jackpot_value.
    missingId: {
      id = R.id.game_icon_favourite_container_view;
      // The lookup result is generic, so the assignment casts it; a view under this id of an
      // unrelated class throws ClassCastException here rather than reporting a missing id.
      FrameLayout gameIconFavouriteContainerView = ViewBindings.findChildViewById(rootView, id);
      if (gameIconFavouriteContainerView == null) {
        break missingId;
      }

      id = R.id.game_select_checkbox;
      ImageView gameSelectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (gameSelectCheckbox == null) {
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

      // The root must be a GameItemView; any other class throws ClassCastException here, after all
      // thirteen lookups have passed.
      return new ViewGameItemDefaultNoTitleBinding((GameItemView) rootView,
          gameIconFavouriteContainerView, gameSelectCheckbox, imageContainer, jackpotValue,
          jackpotView, placeholderBackground, rippleEffectButton, suggestedGameIcon, viewGameIcon,
          viewGameIconFavourite, viewGameIconPlay, viewGameIconUpdating, viewGameProgress);
    }
    // getResourceName turns the integer id into its full package:type/entry name, which makes the
    // failing view readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; callers either get every reference non-null or this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
