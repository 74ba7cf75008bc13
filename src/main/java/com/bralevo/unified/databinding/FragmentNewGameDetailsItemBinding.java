package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.bralevo.unified.R;
import com.bralevo.unified.view.LockableScrollView;
import com.bralevo.unified.view.ProgressView;

/** The views of a game details card (fragment_new_game_details_item), whose root is the card's MotionLayout. */
public final class FragmentNewGameDetailsItemBinding implements ViewBinding {
  @NonNull
  public final MotionLayout rootView;
  @NonNull
  public final ImageView collapseImageView;
  @NonNull
  public final Button demoButtonView;
  @NonNull
  public final TextView dotsView;
  @NonNull
  public final View gameBackgroundView;
  @NonNull
  public final CardView gameCardView;
  @NonNull
  public final LockableScrollView gameDescriptionScrollView;
  @NonNull
  public final TextView gameDescriptionTextView;
  @NonNull
  public final FrameLayout gameFavouriteImageContainerView;
  @NonNull
  public final ImageView gameFavouriteImageView;
  @NonNull
  public final ShapeableImageView gameImageView;
  @NonNull
  public final MotionLayout motionLayout;
  @NonNull
  public final TextView gameSubtitleTextView;
  @NonNull
  public final TextView gameTitleTextView;
  @NonNull
  public final TextView installingView;
  @NonNull
  public final Button playButtonView;
  @NonNull
  public final Button playForRealButtonView;
  @NonNull
  public final ProgressView progressView;
  @NonNull
  public final View transparentBackgroundView;
  @NonNull
  public final TextView waitingToInstallView;

  private FragmentNewGameDetailsItemBinding(@NonNull MotionLayout rootView,
      @NonNull ImageView collapseImageView,
      @NonNull Button demoButtonView,
      @NonNull TextView dotsView,
      @NonNull View gameBackgroundView,
      @NonNull CardView gameCardView,
      @NonNull LockableScrollView gameDescriptionScrollView,
      @NonNull TextView gameDescriptionTextView,
      @NonNull FrameLayout gameFavouriteImageContainerView,
      @NonNull ImageView gameFavouriteImageView,
      @NonNull ShapeableImageView gameImageView,
      @NonNull MotionLayout motionLayout,
      @NonNull TextView gameSubtitleTextView,
      @NonNull TextView gameTitleTextView,
      @NonNull TextView installingView,
      @NonNull Button playButtonView,
      @NonNull Button playForRealButtonView,
      @NonNull ProgressView progressView,
      @NonNull View transparentBackgroundView,
      @NonNull TextView waitingToInstallView) {
    this.rootView = rootView;
    this.collapseImageView = collapseImageView;
    this.demoButtonView = demoButtonView;
    this.dotsView = dotsView;
    this.gameBackgroundView = gameBackgroundView;
    this.gameCardView = gameCardView;
    this.gameDescriptionScrollView = gameDescriptionScrollView;
    this.gameDescriptionTextView = gameDescriptionTextView;
    this.gameFavouriteImageContainerView = gameFavouriteImageContainerView;
    this.gameFavouriteImageView = gameFavouriteImageView;
    this.gameImageView = gameImageView;
    this.motionLayout = motionLayout;
    this.gameSubtitleTextView = gameSubtitleTextView;
    this.gameTitleTextView = gameTitleTextView;
    this.installingView = installingView;
    this.playButtonView = playButtonView;
    this.playForRealButtonView = playForRealButtonView;
    this.progressView = progressView;
    this.transparentBackgroundView = transparentBackgroundView;
    this.waitingToInstallView = waitingToInstallView;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewGameDetailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewGameDetailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_new_game_details_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewGameDetailsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.collapse_image_view;
      ImageView collapseImageView = ViewBindings.findChildViewById(rootView, id);
      if (collapseImageView == null) {
        break missingId;
      }

      id = R.id.demo_button_view;
      Button demoButtonView = ViewBindings.findChildViewById(rootView, id);
      if (demoButtonView == null) {
        break missingId;
      }

      id = R.id.dots_view;
      TextView dotsView = ViewBindings.findChildViewById(rootView, id);
      if (dotsView == null) {
        break missingId;
      }

      id = R.id.game_background_view;
      View gameBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (gameBackgroundView == null) {
        break missingId;
      }

      id = R.id.game_card_view;
      CardView gameCardView = ViewBindings.findChildViewById(rootView, id);
      if (gameCardView == null) {
        break missingId;
      }

      id = R.id.game_description_scroll_view;
      LockableScrollView gameDescriptionScrollView = ViewBindings.findChildViewById(rootView, id);
      if (gameDescriptionScrollView == null) {
        break missingId;
      }

      id = R.id.game_description_text_view;
      TextView gameDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (gameDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.game_favourite_image_container_view;
      FrameLayout gameFavouriteImageContainerView = ViewBindings.findChildViewById(rootView, id);
      if (gameFavouriteImageContainerView == null) {
        break missingId;
      }

      id = R.id.game_favourite_image_view;
      ImageView gameFavouriteImageView = ViewBindings.findChildViewById(rootView, id);
      if (gameFavouriteImageView == null) {
        break missingId;
      }

      id = R.id.game_image_view;
      ShapeableImageView gameImageView = ViewBindings.findChildViewById(rootView, id);
      if (gameImageView == null) {
        break missingId;
      }

      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.game_subtitle_text_view;
      TextView gameSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (gameSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.game_title_text_view;
      TextView gameTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (gameTitleTextView == null) {
        break missingId;
      }

      id = R.id.installing_view;
      TextView installingView = ViewBindings.findChildViewById(rootView, id);
      if (installingView == null) {
        break missingId;
      }

      id = R.id.play_button_view;
      Button playButtonView = ViewBindings.findChildViewById(rootView, id);
      if (playButtonView == null) {
        break missingId;
      }

      id = R.id.play_for_real_button_view;
      Button playForRealButtonView = ViewBindings.findChildViewById(rootView, id);
      if (playForRealButtonView == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.transparent_background_view;
      View transparentBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (transparentBackgroundView == null) {
        break missingId;
      }

      id = R.id.waiting_to_install_view;
      TextView waitingToInstallView = ViewBindings.findChildViewById(rootView, id);
      if (waitingToInstallView == null) {
        break missingId;
      }

      return new FragmentNewGameDetailsItemBinding((MotionLayout) rootView, collapseImageView, demoButtonView, dotsView, gameBackgroundView, gameCardView, gameDescriptionScrollView, gameDescriptionTextView, gameFavouriteImageContainerView, gameFavouriteImageView, gameImageView, motionLayout, gameSubtitleTextView, gameTitleTextView, installingView, playButtonView, playForRealButtonView, progressView, transparentBackgroundView, waitingToInstallView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
