/*
 * Gives typed access to the views of the fragment_kambi_sports_wrapper layout, whose root is a
 * RelativeLayout. inflate creates the tree detached, optionally adds it to a parent, and then
 * always delegates to bind. bind resolves fifteen required children by id, in the order they are
 * checked below. The first id with no matching descendant ends the search and becomes the subject
 * of a NullPointerException. Only when every lookup succeeds are the root and the children handed
 * to the constructor, which copies them into final fields that the caller reads directly.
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
import androidx.recyclerview.widget.RecyclerView;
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

public final class FragmentKambiSportsWrapperBinding implements ViewBinding {
  /**
   * The layout root; bind requires it to be a RelativeLayout, and getRoot exposes it with that
   * type.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final DimmedView balancePopupDimmedView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LoadingView externalPageLoadingView;

  /**
   * This container and externalPageWebViewContainer share the FrameLayout type, so only their ids
   * tell them apart. Swapping the ids in the layout would still bind without error.
   */
  @NonNull
  public final FrameLayout externalPagePopupWebViewContainer;

  @NonNull
  public final FrameLayout externalPageWebViewContainer;

  /**
   * Its type comes from the com.bralevo.regulation package rather than this module's own view
   * packages; bind still requires it like every other child.
   */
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

  /**
   * Typed only as View, so the element under screen_background may be any view class.
   */
  @NonNull
  public final View screenBackground;

  @NonNull
  public final SubHeaderView subHeaderView;

  @NonNull
  public final VerticalBarContainer verticalBarContainer;

  /**
   * The last child bind checks, so a layout missing several views reports this one only when all
   * earlier ids resolve.
   */
  @NonNull
  public final RecyclerView wrapperButtonsRecyclerView;

  /**
   * Takes views already found and typed by bind and stores them unchanged; it checks nothing
   * itself.
   */
  public FragmentKambiSportsWrapperBinding(@NonNull RelativeLayout rootView,
      @NonNull DimmedView balancePopupDimmedView,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LoadingView externalPageLoadingView,
      @NonNull FrameLayout externalPagePopupWebViewContainer,
      @NonNull FrameLayout externalPageWebViewContainer,
      @NonNull GameRegulationBarView gameRegulationBarView,
      @NonNull LinearLayout headerLayout,
      @NonNull NewHeaderView headerView,
      @NonNull OldHeaderView headerViewOld,
      @NonNull LobbyRegulationButton lobbyRegulationButton,
      @NonNull AppBarLayout mainAppbar,
      @NonNull View screenBackground,
      @NonNull SubHeaderView subHeaderView,
      @NonNull VerticalBarContainer verticalBarContainer,
      @NonNull RecyclerView wrapperButtonsRecyclerView) {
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
    this.wrapperButtonsRecyclerView = wrapperButtonsRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKambiSportsWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching; the root keeps whatever layout parameters
    // inflation gives a parentless view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKambiSportsWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent only shapes the root's layout
    // parameters, and adding to it is decided by attachToParent on the next line.
    View root = inflater.inflate(R.layout.fragment_kambi_sports_wrapper, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this call throw NullPointerException before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKambiSportsWrapperBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      // Each step sets id before its lookup, so when a check fails the id variable already names
      // the view that was missing. The order of these steps decides which id the exception
      // reports.
      id = R.id.balance_popup_dimmed_view;
      // findChildViewById returns null when nothing under the root has this id. A view with the id
      // but a different class throws ClassCastException at this assignment rather than reaching
      // the break.
      DimmedView balancePopupDimmedView = ViewBindings.findChildViewById(rootView, id);
      if (balancePopupDimmedView == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // R.id.externalPageLoadingView must exist under exactly this name, so renaming the id in the
      // layout breaks this reference at build time.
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

      id = R.id.wrapperButtonsRecyclerView;
      RecyclerView wrapperButtonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (wrapperButtonsRecyclerView == null) {
        break missingId;
      }

      // The root itself is never searched by id. It is only cast, so a layout whose root is not a
      // RelativeLayout fails here with ClassCastException.
      return new FragmentKambiSportsWrapperBinding((RelativeLayout) rootView,
          balancePopupDimmedView, coordinatorLayout, externalPageLoadingView,
          externalPagePopupWebViewContainer, externalPageWebViewContainer, gameRegulationBarView,
          headerLayout, headerView, headerViewOld, lobbyRegulationButton, mainAppbar,
          screenBackground, subHeaderView, verticalBarContainer, wrapperButtonsRecyclerView);
    }
    // Only a break reaches this line. getResourceName renders the failed id as package:id/entry,
    // for example ending id/vertical_bar_container when that container was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name. No binding object is
    // returned on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
