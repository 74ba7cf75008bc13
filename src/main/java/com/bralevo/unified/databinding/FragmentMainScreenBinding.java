/*
 * Binds the fragment_main_screen layout, a RelativeLayout root with twelve required children, into
 * one object of final fields. Callers get an instance either from inflate, which creates the views
 * and forwards the root to bind, or from bind directly on a view tree they already have. bind
 * checks the ids one after another and throws on the first id it cannot find. So any instance that
 * is returned has every field set, and code using it needs no null checks.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.unified.R;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.main.sorting.SortingPanel;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LobbyRegulationButton;

public final class FragmentMainScreenBinding implements ViewBinding {
  /**
   * Root of the bound tree, cast to RelativeLayout in bind and returned unchanged by getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final DimmedView balancePopupDimmedView;

  @NonNull
  public final FooterCoordinatorLayout footerCoordinatorLayout;

  /**
   * gamesList and topSections are both RecyclerView, so the type check cannot catch their ids
   * being swapped; each is resolved by id alone.
   */
  @NonNull
  public final RecyclerView gamesList;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final NewHeaderView headerView;

  @NonNull
  public final OldHeaderView headerViewOld;

  @NonNull
  public final LobbyRegulationButton lobbyRegulationButton;

  @NonNull
  public final AppBarLayout mainAppbar;

  /**
   * A plain View type, so bind accepts any view class under screen_background.
   */
  @NonNull
  public final View screenBackground;

  /**
   * SortingPanel from the main.sorting package must be present under sorting_panel, or bind fails
   * even if everything else is there.
   */
  @NonNull
  public final SortingPanel sortingPanel;

  @NonNull
  public final SubHeaderView subHeaderView;

  @NonNull
  public final RecyclerView topSections;

  /**
   * Copies each argument into its final field, with no lookup or validation of its own.
   */
  public FragmentMainScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull DimmedView balancePopupDimmedView,
      @NonNull FooterCoordinatorLayout footerCoordinatorLayout, @NonNull RecyclerView gamesList,
      @NonNull FrameLayout header, @NonNull NewHeaderView headerView,
      @NonNull OldHeaderView headerViewOld, @NonNull LobbyRegulationButton lobbyRegulationButton,
      @NonNull AppBarLayout mainAppbar, @NonNull View screenBackground,
      @NonNull SortingPanel sortingPanel, @NonNull SubHeaderView subHeaderView,
      @NonNull RecyclerView topSections) {
    this.rootView = rootView;
    this.balancePopupDimmedView = balancePopupDimmedView;
    this.footerCoordinatorLayout = footerCoordinatorLayout;
    this.gamesList = gamesList;
    this.header = header;
    this.headerView = headerView;
    this.headerViewOld = headerViewOld;
    this.lobbyRegulationButton = lobbyRegulationButton;
    this.mainAppbar = mainAppbar;
    this.screenBackground = screenBackground;
    this.sortingPanel = sortingPanel;
    this.subHeaderView = subHeaderView;
    this.topSections = topSections;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so nothing is attached and no parent layout parameters apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given, so the parent contributes only
    // layout parameters. bind always receives this new root.
    View root = inflater.inflate(R.layout.fragment_main_screen, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainScreenBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      // The checks run in this fixed order. With both games_list and top_sections missing, only
      // games_list is reported, because it comes first.
      id = R.id.balance_popup_dimmed_view;
      // The lookup covers the root's descendants only. A view of the wrong class under this id
      // throws ClassCastException on assignment instead of being treated as missing.
      DimmedView balancePopupDimmedView = ViewBindings.findChildViewById(rootView, id);
      if (balancePopupDimmedView == null) {
        break missingId;
      }

      id = R.id.footer_coordinator_layout;
      FooterCoordinatorLayout footerCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.games_list;
      RecyclerView gamesList = ViewBindings.findChildViewById(rootView, id);
      if (gamesList == null) {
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

      id = R.id.sorting_panel;
      SortingPanel sortingPanel = ViewBindings.findChildViewById(rootView, id);
      if (sortingPanel == null) {
        break missingId;
      }

      id = R.id.sub_header_view;
      SubHeaderView subHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderView == null) {
        break missingId;
      }

      id = R.id.top_sections;
      RecyclerView topSections = ViewBindings.findChildViewById(rootView, id);
      if (topSections == null) {
        break missingId;
      }

      // Runs only after all twelve lookups succeeded. A root that is not a RelativeLayout then
      // fails this cast with ClassCastException.
      return new FragmentMainScreenBinding((RelativeLayout) rootView, balancePopupDimmedView,
          footerCoordinatorLayout, gamesList, header, headerView, headerViewOld,
          lobbyRegulationButton, mainAppbar, screenBackground, sortingPanel, subHeaderView,
          topSections);
    }
    // Entered through a break with id still set to the failed lookup. getResourceName gives
    // package:id/entry, for example ending id/sorting_panel when the panel was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning, so callers never receive a binding with a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
