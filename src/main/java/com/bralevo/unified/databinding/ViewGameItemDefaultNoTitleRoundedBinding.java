/*
 * Binds the view_game_item_default_no_title_rounded layout to typed fields that match the
 * non-rounded binding one for one. Either inflate overload inflates the layout and passes the root
 * to bind. bind resolves thirteen required children by id in a fixed order. It then casts the root
 * to GameItemView and builds the immutable holder. A missing child stops binding with an exception
 * naming that child's id, so no caller ever receives a binding with a null field.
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

public final class ViewGameItemDefaultNoTitleRoundedBinding implements ViewBinding {
  /**
   * Returned by getRoot; the layout's root element must be a GameItemView or bind fails at its
   * final cast.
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
   * The constructor is public but performs no validation, so code that calls it directly instead
   * of bind must supply non-null views itself.
   */
  public ViewGameItemDefaultNoTitleRoundedBinding(@NonNull GameItemView rootView,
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
    // The return type is covariantly narrowed to GameItemView, so callers need no cast to reach
    // its own API.
    return rootView;
  }

  @NonNull
  public static ViewGameItemDefaultNoTitleRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the root's XML layout parameters are then not
    // resolved, so the caller supplies parameters when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemDefaultNoTitleRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater never attaches. A non-null parent still lets the root's
    // layout parameters be generated, while attaching is done explicitly below.
    View root = inflater.inflate(R.layout.view_game_item_default_no_title_rounded, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, since a null parent makes this
      // call throw NullPointerException.
      parent.addView(root);
    }
    // If bind throws, the root has already been added to the parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ViewGameItemDefaultNoTitleRoundedBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // The labelled block lets each failed lookup leave with a single break. Control then falls to
    // the throw with id set to the lookup that failed. For example, if view_game_icon_play is
    // missing, eleven lookups have passed and that id is reported.
    missingId: {
      id = R.id.game_icon_favourite_container_view;
      // The generic result is cast by the assignment; a view with this id but an incompatible
      // class throws ClassCastException instead of the missing-view error.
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

      // Reached only when all thirteen lookups returned non-null. The cast throws
      // ClassCastException if the root is not a GameItemView.
      return new ViewGameItemDefaultNoTitleRoundedBinding((GameItemView) rootView,
          gameIconFavouriteContainerView, gameSelectCheckbox, imageContainer, jackpotValue,
          jackpotView, placeholderBackground, rippleEffectButton, suggestedGameIcon, viewGameIcon,
          viewGameIconFavourite, viewGameIconPlay, viewGameIconUpdating, viewGameProgress);
    }
    // Converts the numeric id into its package:type/entry resource name so the message identifies
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name rather than the raw integer, for example ending in
    // id/view_game_icon_play.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
