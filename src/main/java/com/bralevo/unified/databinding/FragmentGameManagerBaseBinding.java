/*
 * Holds typed references to the views of the fragment_game_manager_base layout, so callers can
 * reach them without their own id lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind finds each required child by id in a fixed order, stops at the first one
 * that is absent and throws an error naming it. Otherwise it passes all of them, with the root, to
 * the constructor. Every field is final and set once there, so a bound instance holds the root
 * plus all eleven child views.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.unified.R;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LoadingView;

public final class FragmentGameManagerBaseBinding implements ViewBinding {
  /**
   * The layout's root, kept as the FrameLayout that bind casts it to; getRoot returns this same
   * object.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout appbarContent;

  @NonNull
  public final DimmedView balancePopupDimmedView;

  @NonNull
  public final FrameLayout containerFragment;

  @NonNull
  public final FooterCoordinatorLayout footerCoordinatorLayout;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final NewHeaderView headerView;

  @NonNull
  public final OldHeaderView headerViewOld;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  /**
   * Declared as a plain View, so any view class placed under screen_background satisfies bind.
   */
  @NonNull
  public final View screenBackground;

  @NonNull
  public final SubHeaderView subHeaderView;

  /**
   * Stores the references as given; bind reaches this only after every id lookup succeeded, while
   * a direct caller must supply matching views itself.
   */
  public FragmentGameManagerBaseBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout appbarContent, @NonNull DimmedView balancePopupDimmedView,
      @NonNull FrameLayout containerFragment,
      @NonNull FooterCoordinatorLayout footerCoordinatorLayout, @NonNull FrameLayout header,
      @NonNull NewHeaderView headerView, @NonNull OldHeaderView headerViewOld,
      @NonNull LoadingView loadingView, @NonNull AppBarLayout mainAppbar,
      @NonNull View screenBackground, @NonNull SubHeaderView subHeaderView) {
    this.rootView = rootView;
    this.appbarContent = appbarContent;
    this.balancePopupDimmedView = balancePopupDimmedView;
    this.containerFragment = containerFragment;
    this.footerCoordinatorLayout = footerCoordinatorLayout;
    this.header = header;
    this.headerView = headerView;
    this.headerViewOld = headerViewOld;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.screenBackground = screenBackground;
    this.subHeaderView = subHeaderView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameManagerBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameManagerBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters. Attaching is done by addView below, and bind receives the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_game_manager_base, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameManagerBaseBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      // Only the first absent id is reported. If appbar_content and header are both missing, the
      // message names appbar_content, and header shows up only once that is fixed.
      id = R.id.appbar_content;
      // findChildViewById searches the root's descendants, not the root itself. The result is cast
      // to the declared type on assignment, so a view of another class under this id throws
      // ClassCastException instead of taking the missing-view path.
      LinearLayout appbarContent = ViewBindings.findChildViewById(rootView, id);
      if (appbarContent == null) {
        break missingId;
      }

      id = R.id.balance_popup_dimmed_view;
      DimmedView balancePopupDimmedView = ViewBindings.findChildViewById(rootView, id);
      if (balancePopupDimmedView == null) {
        break missingId;
      }

      id = R.id.container_fragment;
      FrameLayout containerFragment = ViewBindings.findChildViewById(rootView, id);
      if (containerFragment == null) {
        break missingId;
      }

      id = R.id.footer_coordinator_layout;
      FooterCoordinatorLayout footerCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_view;
      NewHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.header_view_old;
      OldHeaderView headerViewOld = ViewBindings.findChildViewById(rootView, id);
      if (headerViewOld == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.screen_background;
      View screenBackground = ViewBindings.findChildViewById(rootView, id);
      if (screenBackground == null) {
        break missingId;
      }

      id = R.id.sub_header_view;
      SubHeaderView subHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout here, after all children were found, so a root of another
      // class fails with ClassCastException.
      return new FragmentGameManagerBaseBinding((FrameLayout) rootView, appbarContent,
          balancePopupDimmedView, containerFragment, footerCoordinatorLayout, header, headerView,
          headerViewOld, loadingView, mainAppbar, screenBackground, subHeaderView);
    }
    // Reached only by a break, with id holding the lookup that failed. getResourceName turns it
    // into package:id/name form, for example ending in id/loadingView when that view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so a returned instance never carries a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
