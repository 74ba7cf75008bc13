/*
 * Holds typed references to the views of the fragment_external_page layout so callers can reach
 * them through final fields instead of repeated id lookups. Both inflate overloads inflate the
 * layout, attach it to the parent only if asked, and then hand the root to bind. bind finds each
 * required child by id under the root, fails with an exception naming the first id that is absent,
 * and otherwise builds the holder through the constructor. getRoot returns the same root view that
 * bind received, cast to RelativeLayout.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.regulation.GameRegulationBarView;
import com.bralevo.unified.R;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LoadingView;
import com.bralevo.unified.view.LobbyRegulationButton;

/**
 * One instance covers one inflated tree; the fields never change, so a new tree needs a new bind
 * call.
 */
public final class FragmentExternalPageBinding implements ViewBinding {
  /**
   * The root returned by getRoot. bind casts the view it is given to this type, so the layout's
   * root must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final DimmedView balancePopupDimmedView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LoadingView externalPageLoadingView;

  @NonNull
  public final FrameLayout externalPagePopupWebViewContainer;

  @NonNull
  public final FrameLayout externalPageWebViewContainer;

  @NonNull
  public final GameRegulationBarView gameRegulationBarView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final NewHeaderView headerView;

  @NonNull
  public final OldHeaderView headerViewOld;

  @NonNull
  public final LobbyRegulationButton lobbyRegulationButton;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final View screenBackground;

  @NonNull
  public final SubHeaderView subHeaderView;

  /**
   * Stores the references without checking them; bind is the path that guarantees none is null.
   */
  public FragmentExternalPageBinding(@NonNull RelativeLayout rootView,
      @NonNull DimmedView balancePopupDimmedView, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LoadingView externalPageLoadingView,
      @NonNull FrameLayout externalPagePopupWebViewContainer,
      @NonNull FrameLayout externalPageWebViewContainer,
      @NonNull GameRegulationBarView gameRegulationBarView, @NonNull LinearLayout headerLayout,
      @NonNull NewHeaderView headerView, @NonNull OldHeaderView headerViewOld,
      @NonNull LobbyRegulationButton lobbyRegulationButton, @NonNull AppBarLayout mainAppbar,
      @NonNull View screenBackground, @NonNull SubHeaderView subHeaderView) {
    this.rootView = rootView;
    this.balancePopupDimmedView = balancePopupDimmedView;
    this.coordinatorLayout = coordinatorLayout;
    this.externalPageLoadingView = externalPageLoadingView;
    this.externalPagePopupWebViewContainer = externalPagePopupWebViewContainer;
    this.externalPageWebViewContainer = externalPageWebViewContainer;
    this.gameRegulationBarView = gameRegulationBarView;
    this.headerLayout = headerLayout;
    this.headerView = headerView;
    this.headerViewOld = headerViewOld;
    this.lobbyRegulationButton = lobbyRegulationButton;
    this.mainAppbar = mainAppbar;
    this.screenBackground = screenBackground;
    this.subHeaderView = subHeaderView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExternalPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's own
    // layout_ attributes are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExternalPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested, so the parent is used
    // only to build matching layout params and the root view itself is returned rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_external_page, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so lookups happen on the same tree in both cases.
    return bind(root);
  }

  @NonNull
  public static FragmentExternalPageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // Every failed lookup breaks out of this labelled block, which skips the return below and
    // leaves id set to the id that failed.
    missingId: {
      id = R.id.balance_popup_dimmed_view;
      // findChildViewById searches the views under rootView and returns null when none has this
      // id.
      DimmedView balancePopupDimmedView = ViewBindings.findChildViewById(rootView, id);
      if (balancePopupDimmedView == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.externalPageLoadingView;
      LoadingView externalPageLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (externalPageLoadingView == null) {
        break missingId;
      }

      id = R.id.externalPagePopupWebViewContainer;
      FrameLayout externalPagePopupWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (externalPagePopupWebViewContainer == null) {
        break missingId;
      }

      id = R.id.externalPageWebViewContainer;
      FrameLayout externalPageWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (externalPageWebViewContainer == null) {
        break missingId;
      }

      id = R.id.game_regulation_bar_view;
      GameRegulationBarView gameRegulationBarView = ViewBindings.findChildViewById(rootView, id);
      if (gameRegulationBarView == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.header_view;
      // Both this header and the old header below are required, so the layout must contain both
      // ids even if only one is shown.
      NewHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.header_view_old;
      OldHeaderView headerViewOld = ViewBindings.findChildViewById(rootView, id);
      if (headerViewOld == null) {
        break missingId;
      }

      id = R.id.lobbyRegulationButton;
      LobbyRegulationButton lobbyRegulationButton = ViewBindings.findChildViewById(rootView, id);
      if (lobbyRegulationButton == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.screen_background;
      // Typed as a plain View, so any kind of view under this id passes the check.
      View screenBackground = ViewBindings.findChildViewById(rootView, id);
      if (screenBackground == null) {
        break missingId;
      }

      id = R.id.sub_header_view;
      SubHeaderView subHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderView == null) {
        break missingId;
      }

      // The cast runs only after all thirteen lookups succeed; a root that is not a RelativeLayout
      // gives a ClassCastException, not the missing-view error.
      return new FragmentExternalPageBinding((RelativeLayout) rootView, balancePopupDimmedView,
          coordinatorLayout, externalPageLoadingView, externalPagePopupWebViewContainer,
          externalPageWebViewContainer, gameRegulationBarView, headerLayout, headerView,
          headerViewOld, lobbyRegulationButton, mainAppbar, screenBackground, subHeaderView);
    }
    // For example, if header_view is absent, id still holds R.id.header_view, and getResourceName
    // turns it into a name of the form package:id/header_view for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException so a broken layout fails at bind time instead of later,
    // when a field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
