/*
 * Gives typed, non-null references to thirteen views of the no-title game item layout, each found
 * by id under one root view. inflate adds the layout to a parent the caller supplies and then
 * hands that parent to bind, so the parent itself becomes the binding's root. bind can also be
 * called directly on a hierarchy that already holds these views. It resolves the ids in a fixed
 * order and stops at the first one it cannot find, throwing a NullPointerException that names that
 * id's resource, so bind never returns a binding with a field left unset.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;
import com.bralevo.unified.view.ProgressViewWithAnimation;

/**
 * Implements ViewBinding so callers can reach the root through getRoot like any other binding; it
 * holds nothing beyond the views passed to its constructor.
 */
public final class ViewGameItemNoTitleTemplateBinding implements ViewBinding {
  /**
   * When the binding comes from inflate, this is the caller's parent ViewGroup, not a view from
   * the inflated layout, so it may also hold children that are not part of this layout.
   */
  @NonNull
  public final View rootView;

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
   * Stores each view as given without checking it; bind guarantees that every argument was found,
   * so code calling this constructor directly must supply non-null views itself.
   */
  public ViewGameItemNoTitleTemplateBinding(@NonNull View rootView,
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

  /**
   * Returns whatever root bind was given, which after inflate is the parent rather than a view
   * from this layout.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into {@code parent} and binds it.
   *
   * @param inflater {@link LayoutInflater} used to inflate the view hierarchy.
   * @param parent Existing {@link ViewGroup} the layout will be inflated into as a child.
   * @return A new instance of {@code ViewGameItemNoTitleTemplateBinding} for the inflated view
   * hierarchy.
   * @throws NullPointerException if {@code parent} is {@code null}.
   */
  @NonNull
  public static ViewGameItemNoTitleTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so the check is written out: without a
    // parent there is nowhere to attach the layout and no root to bind from. The exception message
    // is just the word parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the new views to parent, and its
    // return value is not needed. The lookups below therefore search from parent and can see the
    // parent's existing children as well as the new views.
    inflater.inflate(R.layout.view_game_item_no_title_template, parent);
    return bind(parent);
  }

  /**
   * Binds the given {@link View}.
   *
   * @param rootView The view hierarchy root to bind to.
   * @return A new instance of {@code ViewGameItemNoTitleTemplateBinding} for the {@code rootView}
   * hierarchy.
   */
  @NonNull
  public static ViewGameItemNoTitleTemplateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A labeled block used as an early exit: a failed lookup breaks out with id still holding the
    // id that failed, skipping the constructor call. Because the lookups run in this order, only
    // the first missing view is reported; if both image_container and view_game_progress are
    // absent, the message names image_container.
    missingId: {
      id = R.id.game_icon_favourite_container_view;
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

      // Reached only when all thirteen lookups returned a view, so every field of the new binding
      // is set.
      return new ViewGameItemNoTitleTemplateBinding(rootView, gameIconFavouriteContainerView,
          gameSelectCheckbox, imageContainer, jackpotValue, jackpotView, placeholderBackground,
          rippleEffectButton, suggestedGameIcon, viewGameIcon, viewGameIconFavourite,
          viewGameIconPlay, viewGameIconUpdating, viewGameProgress);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // it throws Resources.NotFoundException instead if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
