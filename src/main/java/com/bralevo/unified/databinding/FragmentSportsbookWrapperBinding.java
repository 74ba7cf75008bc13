/*
 * Binds the fragment_sportsbook_wrapper layout, the largest set here with fourteen required child
 * views, among them two FrameLayout containers, a LoadingView, a GameRegulationBarView from
 * outside the unified package and a VerticalBarContainer. inflate builds the tree and passes its
 * root to bind, which checks each id in a fixed order and throws for the first missing one. Unlike
 * the other screens, the header slot is a LinearLayout bound to header_layout, and a
 * CoordinatorLayout is bound explicitly. The binding holds references only; it neither adds
 * content to the containers nor toggles the loading view.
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
import com.bralevo.unified.header.verticalbar.VerticalBarContainer;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LoadingView;
import com.bralevo.unified.view.LobbyRegulationButton;

public final class FragmentSportsbookWrapperBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final DimmedView balancePopupDimmedView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LoadingView externalPageLoadingView;

  /**
   * Both FrameLayout containers share a type, so only their ids keep them apart; swapping the
   * externalPagePopupWebViewContainer and externalPageWebViewContainer ids in the layout would
   * swap these fields without any error.
   */
  @NonNull
  public final FrameLayout externalPagePopupWebViewContainer;

  @NonNull
  public final FrameLayout externalPageWebViewContainer;

  @NonNull
  public final GameRegulationBarView gameRegulationBarView;

  /**
   * Bound from header_layout, not header, so code written against the FrameLayout header field of
   * the other bindings does not carry over here.
   */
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

  @NonNull
  public final VerticalBarContainer verticalBarContainer;

  /**
   * Stores its arguments unchecked; bind only calls it once every lookup has returned a view.
   */
  public FragmentSportsbookWrapperBinding(@NonNull RelativeLayout rootView,
      @NonNull DimmedView balancePopupDimmedView, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LoadingView externalPageLoadingView,
      @NonNull FrameLayout externalPagePopupWebViewContainer,
      @NonNull FrameLayout externalPageWebViewContainer,
      @NonNull GameRegulationBarView gameRegulationBarView, @NonNull LinearLayout headerLayout,
      @NonNull NewHeaderView headerView, @NonNull OldHeaderView headerViewOld,
      @NonNull LobbyRegulationButton lobbyRegulationButton, @NonNull AppBarLayout mainAppbar,
      @NonNull View screenBackground, @NonNull SubHeaderView subHeaderView,
      @NonNull VerticalBarContainer verticalBarContainer) {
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
    this.verticalBarContainer = verticalBarContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout passed through bind's cast, the top of the inflated layout.
    return rootView;
  }

  @NonNull
  public static FragmentSportsbookWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned root has no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSportsbookWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this call returns the layout's root, which is both what bind
    // searches under and what getRoot later returns.
    View root = inflater.inflate(R.layout.fragment_sportsbook_wrapper, parent, false);
    // The view is added before binding, so if bind then throws, parent is still left holding the
    // inflated root; a null parent with this flag set throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSportsbookWrapperBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the throw below reports exactly which view
    // failed.
    int id;
    // Fourteen lookups each break out on null; for instance, a tree lacking both
    // game_regulation_bar_view and vertical_bar_container breaks at the sixth check and names
    // game_regulation_bar_view, since the fourteenth is never reached.
    missingId: {
      id = R.id.balance_popup_dimmed_view;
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
      View screenBackground = ViewBindings.findChildViewById(rootView, id);
      if (screenBackground == null) {
        break missingId;
      }

      id = R.id.sub_header_view;
      SubHeaderView subHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderView == null) {
        break missingId;
      }

      id = R.id.vertical_bar_container;
      VerticalBarContainer verticalBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (verticalBarContainer == null) {
        break missingId;
      }

      // Reached only after all fourteen checks pass; the unchecked RelativeLayout cast can still
      // throw ClassCastException for a different root type.
      return new FragmentSportsbookWrapperBinding((RelativeLayout) rootView, balancePopupDimmedView,
          coordinatorLayout, externalPageLoadingView, externalPagePopupWebViewContainer,
          externalPageWebViewContainer, gameRegulationBarView, headerLayout, headerView,
          headerViewOld, lobbyRegulationButton, mainAppbar, screenBackground, subHeaderView,
          verticalBarContainer);
    }
    // getResourceName converts the id into its qualified resource name so the failure message
    // identifies the view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
