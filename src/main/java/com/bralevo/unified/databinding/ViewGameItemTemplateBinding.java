/*
 * Gives typed, non-null references to the fifteen views of the titled game item layout. Compared
 * with the no-title binding above, it adds the bottom section and the title text. inflate attaches
 * the layout to a required parent and binds from that parent, so getRoot returns the caller's
 * ViewGroup rather than a view from the layout. bind resolves each id in a fixed order, beginning
 * with bottom_section and ending with view_game_title. The first id it cannot find ends the search
 * with a NullPointerException naming that resource, so a binding exists only when every view was
 * found, and its final fields never change afterwards.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;
import com.bralevo.unified.view.ProgressViewWithAnimation;

/**
 * Implements ViewBinding so code holding any binding can reach its root the same way; all state is
 * the final view references set in the constructor.
 */
public final class ViewGameItemTemplateBinding implements ViewBinding {
  /**
   * After inflate this is the parent passed by the caller, so it is the container the layout was
   * added to, not the layout's own top view.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final LinearLayout bottomSection;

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

  @NonNull
  public final TextView viewGameTitle;

  /**
   * Assigns the views unchecked and in parameter order; only bind ensures that each one was
   * actually found, so a direct caller takes on that duty.
   */
  public ViewGameItemTemplateBinding(@NonNull View rootView, @NonNull LinearLayout bottomSection,
      @NonNull FrameLayout gameIconFavouriteContainerView, @NonNull ImageView gameSelectCheckbox,
      @NonNull RelativeLayout imageContainer, @NonNull TextView jackpotValue,
      @NonNull FrameLayout jackpotView, @NonNull ImageView placeholderBackground,
      @NonNull FrameLayout rippleEffectButton, @NonNull Button suggestedGameIcon,
      @NonNull ImageView viewGameIcon, @NonNull ImageView viewGameIconFavourite,
      @NonNull ImageView viewGameIconPlay, @NonNull ImageView viewGameIconUpdating,
      @NonNull ProgressViewWithAnimation viewGameProgress, @NonNull TextView viewGameTitle) {
    this.rootView = rootView;
    this.bottomSection = bottomSection;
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
    this.viewGameTitle = viewGameTitle;
  }

  /**
   * Returns the root given to bind, which after inflate is the caller's parent ViewGroup.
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
   * @return A new instance of {@code ViewGameItemTemplateBinding} for the inflated view hierarchy.
   * @throws NullPointerException if {@code parent} is {@code null}.
   */
  @NonNull
  public static ViewGameItemTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit runtime check, because the annotation alone does not stop a null. A null parent
    // would leave nothing to attach to and nothing to bind from, so the method fails at once with
    // the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because parent is non-null, this two-argument inflate also attaches the new views to parent,
    // and the returned view is not kept. bind(parent) then searches the whole parent, including
    // any children it held before this call.
    inflater.inflate(R.layout.view_game_item_template, parent);
    return bind(parent);
  }

  /**
   * Binds the given {@link View}.
   *
   * @param rootView The view hierarchy root to bind to.
   * @return A new instance of {@code ViewGameItemTemplateBinding} for the {@code rootView}
   * hierarchy.
   */
  @NonNull
  public static ViewGameItemTemplateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block acts as an early exit: each lookup writes its id first, so a break leaves
    // id naming the view that was missing. Only the first gap in this order is reported; if
    // bottom_section and view_game_title are both absent, the message names bottom_section, since
    // it is checked first.
    missingId: {
      id = R.id.bottom_section;
      LinearLayout bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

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

      // view_game_title is checked last, so a layout that lacks only the title fails here, after
      // every other view has been found.
      id = R.id.view_game_title;
      TextView viewGameTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewGameTitle == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed, so no field of the returned binding can be
      // null.
      return new ViewGameItemTemplateBinding(rootView, bottomSection, gameIconFavouriteContainerView,
          gameSelectCheckbox, imageContainer, jackpotValue, jackpotView, placeholderBackground,
          rippleEffectButton, suggestedGameIcon, viewGameIcon, viewGameIconFavourite, viewGameIconPlay,
          viewGameIconUpdating, viewGameProgress, viewGameTitle);
    }
    // Converts the failing numeric id into its package:type/entry resource name for a readable
    // message; getResourceName throws Resources.NotFoundException instead if the id is not a known
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
