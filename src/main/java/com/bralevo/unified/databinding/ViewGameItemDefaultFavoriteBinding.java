/*
 * Binds the view_game_item_default_favorite layout, whose root is a FavoriteGameItemView, to
 * fourteen typed fields: the root plus thirteen required children. Inflation and binding are
 * split. The inflate methods only build the tree and decide whether to attach it, while bind does
 * every lookup in declaration order and calls the constructor once all thirteen succeed. A missing
 * child ends bind with a NullPointerException that carries that view's resource name. The
 * resulting object is immutable, and getRoot hands back the same root instance each time.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;
import com.bralevo.unified.view.FavoriteGameItemView;

/**
 * Every field is public and final, so callers read the views directly and cannot swap them after
 * binding.
 */
public final class ViewGameItemDefaultFavoriteBinding implements ViewBinding {
  @NonNull
  public final FavoriteGameItemView rootView;

  @NonNull
  public final TextView gameDetailedTitle;

  @NonNull
  public final FrameLayout gameIconFavouriteContainerView;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final TextView jackpotValue;

  @NonNull
  public final FrameLayout jackpotView;

  @NonNull
  public final View paddingView;

  @NonNull
  public final ImageView placeholderBackground;

  @NonNull
  public final FrameLayout rippleEffectButton;

  @NonNull
  public final ImageView viewGameIcon;

  @NonNull
  public final ImageView viewGameIconFavourite;

  @NonNull
  public final LinearLayout viewGameInfo;

  @NonNull
  public final Button viewGameRemove;

  @NonNull
  public final TextView viewGameTitle;

  /**
   * Takes fourteen references in the order bind gathers them and assigns them without validation;
   * calling it directly skips the presence checks bind performs.
   */
  public ViewGameItemDefaultFavoriteBinding(@NonNull FavoriteGameItemView rootView,
      @NonNull TextView gameDetailedTitle,
      @NonNull FrameLayout gameIconFavouriteContainerView, @NonNull RelativeLayout imageContainer,
      @NonNull TextView jackpotValue, @NonNull FrameLayout jackpotView, @NonNull View paddingView,
      @NonNull ImageView placeholderBackground, @NonNull FrameLayout rippleEffectButton,
      @NonNull ImageView viewGameIcon, @NonNull ImageView viewGameIconFavourite,
      @NonNull LinearLayout viewGameInfo, @NonNull Button viewGameRemove,
      @NonNull TextView viewGameTitle) {
    this.rootView = rootView;
    this.gameDetailedTitle = gameDetailedTitle;
    this.gameIconFavouriteContainerView = gameIconFavouriteContainerView;
    this.imageContainer = imageContainer;
    this.jackpotValue = jackpotValue;
    this.jackpotView = jackpotView;
    this.paddingView = paddingView;
    this.placeholderBackground = placeholderBackground;
    this.rippleEffectButton = rippleEffectButton;
    this.viewGameIcon = viewGameIcon;
    this.viewGameIconFavourite = viewGameIconFavourite;
    this.viewGameInfo = viewGameInfo;
    this.viewGameRemove = viewGameRemove;
    this.viewGameTitle = viewGameTitle;
  }

  @Override
  @NonNull
  public FavoriteGameItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGameItemDefaultFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller must place the returned root in a
    // view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemDefaultFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps its return value the inflated root rather than parent,
    // so bind always receives the layout's own root view.
    View root = inflater.inflate(R.layout.view_game_item_default_favorite, parent, false);
    if (attachToParent) {
      // Attaches only after inflation finishes; with attachToParent true and a null parent this
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGameItemDefaultFavoriteBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    missingId: {
      id = R.id.game_detailed_title;
      TextView gameDetailedTitle = ViewBindings.findChildViewById(rootView, id);
      if (gameDetailedTitle == null) {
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

      // Example: with the first three views present and jackpot_value absent, id is
      // R.id.jackpot_value when the block is left, and the nine lookups after it are skipped.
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

      id = R.id.padding_view;
      View paddingView = ViewBindings.findChildViewById(rootView, id);
      if (paddingView == null) {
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

      id = R.id.view_game_info;
      LinearLayout viewGameInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewGameInfo == null) {
        break missingId;
      }

      id = R.id.view_game_remove;
      Button viewGameRemove = ViewBindings.findChildViewById(rootView, id);
      if (viewGameRemove == null) {
        break missingId;
      }

      id = R.id.view_game_title;
      TextView viewGameTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewGameTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast then requires the root to be a
      // FavoriteGameItemView, otherwise ClassCastException is thrown.
      return new ViewGameItemDefaultFavoriteBinding((FavoriteGameItemView) rootView,
          gameDetailedTitle, gameIconFavouriteContainerView, imageContainer, jackpotValue,
          jackpotView, paddingView, placeholderBackground, rippleEffectButton, viewGameIcon,
          viewGameIconFavourite, viewGameInfo, viewGameRemove, viewGameTitle);
    }
    // This turns the numeric id into a readable name, e.g.
    // "com.bralevo.unified:id/view_game_remove", for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported even if several are absent, since the block exits at
    // the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
