/*
 * Wraps the view_game_item_manager layout in a holder of fifteen typed child references plus a
 * GameItemViewManager root. The inflate overloads inflate the layout and delegate to bind. bind
 * looks up each child by id in order, stopping at the first one absent, then casts the root and
 * calls the constructor. The children cover a title, an icon with favourite and checkbox views, a
 * progress view, and paired value and label text views for last played and size. Fields are final
 * and set once, so the binding has no state beyond the references.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bralevo.unified.gamemanagement.manual.GameItemViewManager;
import com.bralevo.unified.view.ProgressViewWithAnimation;

public final class ViewGameItemManagerBinding implements ViewBinding {
  /**
   * The root of the inflated layout, exposed again through getRoot; bind requires it to be a
   * GameItemViewManager.
   */
  @NonNull
  public final GameItemViewManager rootView;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup and the cast below
   * cannot fail for it.
   */
  @NonNull
  public final View contentBackgroundView;

  @NonNull
  public final FrameLayout gameIconFavouriteContainerView;

  @NonNull
  public final LinearLayout gameInfoContainer;

  @NonNull
  public final ImageView gameSelectCheckbox;

  @NonNull
  public final RelativeLayout imageContainer;

  /**
   * Bound to the lastPlayed id; lastPlayedLabel, size and sizeLabel map ids to fields of the same
   * name in the same way.
   */
  @NonNull
  public final TextView lastPlayed;

  @NonNull
  public final TextView lastPlayedLabel;

  @NonNull
  public final ImageView placeholderBackground;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView sizeLabel;

  @NonNull
  public final LinearLayout viewGameContentContainerSize;

  @NonNull
  public final ImageView viewGameIcon;

  @NonNull
  public final ImageView viewGameIconFavourite;

  @NonNull
  public final ProgressViewWithAnimation viewGameProgress;

  @NonNull
  public final TextView viewGameTitle;

  /**
   * Assigns all sixteen references without checks; only bind guarantees they are non-null.
   */
  public ViewGameItemManagerBinding(@NonNull GameItemViewManager rootView,
      @NonNull View contentBackgroundView, @NonNull FrameLayout gameIconFavouriteContainerView,
      @NonNull LinearLayout gameInfoContainer, @NonNull ImageView gameSelectCheckbox,
      @NonNull RelativeLayout imageContainer, @NonNull TextView lastPlayed,
      @NonNull TextView lastPlayedLabel, @NonNull ImageView placeholderBackground,
      @NonNull TextView size, @NonNull TextView sizeLabel,
      @NonNull LinearLayout viewGameContentContainerSize, @NonNull ImageView viewGameIcon,
      @NonNull ImageView viewGameIconFavourite, @NonNull ProgressViewWithAnimation viewGameProgress,
      @NonNull TextView viewGameTitle) {
    this.rootView = rootView;
    this.contentBackgroundView = contentBackgroundView;
    this.gameIconFavouriteContainerView = gameIconFavouriteContainerView;
    this.gameInfoContainer = gameInfoContainer;
    this.gameSelectCheckbox = gameSelectCheckbox;
    this.imageContainer = imageContainer;
    this.lastPlayed = lastPlayed;
    this.lastPlayedLabel = lastPlayedLabel;
    this.placeholderBackground = placeholderBackground;
    this.size = size;
    this.sizeLabel = sizeLabel;
    this.viewGameContentContainerSize = viewGameContentContainerSize;
    this.viewGameIcon = viewGameIcon;
    this.viewGameIconFavourite = viewGameIconFavourite;
    this.viewGameProgress = viewGameProgress;
    this.viewGameTitle = viewGameTitle;
  }

  @Override
  @NonNull
  public GameItemViewManager getRoot() {
    // The return type is narrowed to GameItemViewManager so callers reach its own members without
    // casting.
    return rootView;
  }

  @NonNull
  public static ViewGameItemManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout parameters are not resolved and the caller sets
    // them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGameItemManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only supplies layout parameters, and the
    // attach, if wanted, happens next.
    View root = inflater.inflate(R.layout.view_game_item_manager, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    // Binding follows attaching, so a failed bind leaves the root already inside the parent.
    return bind(root);
  }

  @NonNull
  public static ViewGameItemManagerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // Every break exits to the throw with id left at the failed lookup. For instance, if size is
    // missing, eight lookups have passed and the message names size.
    missingId: {
      id = R.id.content_background_view;
      // The generic lookup result is cast on assignment; a view with a matching id but an
      // incompatible class throws ClassCastException instead of the missing-view error.
      View contentBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (contentBackgroundView == null) {
        break missingId;
      }

      id = R.id.game_icon_favourite_container_view;
      FrameLayout gameIconFavouriteContainerView = ViewBindings.findChildViewById(rootView, id);
      if (gameIconFavouriteContainerView == null) {
        break missingId;
      }

      id = R.id.game_info_container;
      LinearLayout gameInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (gameInfoContainer == null) {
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

      id = R.id.lastPlayed;
      TextView lastPlayed = ViewBindings.findChildViewById(rootView, id);
      if (lastPlayed == null) {
        break missingId;
      }

      id = R.id.lastPlayedLabel;
      TextView lastPlayedLabel = ViewBindings.findChildViewById(rootView, id);
      if (lastPlayedLabel == null) {
        break missingId;
      }

      id = R.id.placeholder_background;
      ImageView placeholderBackground = ViewBindings.findChildViewById(rootView, id);
      if (placeholderBackground == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.sizeLabel;
      TextView sizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeLabel == null) {
        break missingId;
      }

      id = R.id.view_game_content_container_size;
      LinearLayout viewGameContentContainerSize = ViewBindings.findChildViewById(rootView, id);
      if (viewGameContentContainerSize == null) {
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

      // Reached only after all fifteen lookups succeed. A root that is not a GameItemViewManager
      // throws ClassCastException here.
      return new ViewGameItemManagerBinding((GameItemViewManager) rootView, contentBackgroundView,
          gameIconFavouriteContainerView, gameInfoContainer, gameSelectCheckbox, imageContainer,
          lastPlayed, lastPlayedLabel, placeholderBackground, size, sizeLabel,
          viewGameContentContainerSize, viewGameIcon, viewGameIconFavourite, viewGameProgress,
          viewGameTitle);
    }
    // getResourceName yields the full package:type/entry name for the failed id, used to build the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals failure by exception rather than returning null, so callers never receive a binding
    // with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
