/*
 * Gives typed access to the views of the fragment_my_games layout, including a tab layout and a
 * ViewPager2 that sit side by side in the tree. inflate creates the layout and delegates to bind,
 * which resolves ten required children by id and throws, naming the first one absent, if any is
 * missing. The binding then just holds these references; it does not connect the tab layout to the
 * pager or set any view state.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.unified.R;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.view.LobbyRegulationButton;
import com.bralevo.unified.view.tab.SafeTabLayout;

public final class FragmentMyGamesBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FooterCoordinatorLayout footerCoordinatorLayout;

  @NonNull
  public final SafeTabLayout gameFragmentContainerTabLayout;

  @NonNull
  public final ViewPager2 gameFragmentContainerViewPager;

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

  @NonNull
  public final View screenBackground;

  @NonNull
  public final SubHeaderView subHeaderView;

  public FragmentMyGamesBinding(@NonNull RelativeLayout rootView,
      @NonNull FooterCoordinatorLayout footerCoordinatorLayout,
      @NonNull SafeTabLayout gameFragmentContainerTabLayout,
      @NonNull ViewPager2 gameFragmentContainerViewPager, @NonNull FrameLayout header,
      @NonNull NewHeaderView headerView, @NonNull OldHeaderView headerViewOld,
      @NonNull LobbyRegulationButton lobbyRegulationButton, @NonNull AppBarLayout mainAppbar,
      @NonNull View screenBackground, @NonNull SubHeaderView subHeaderView) {
    this.rootView = rootView;
    this.footerCoordinatorLayout = footerCoordinatorLayout;
    this.gameFragmentContainerTabLayout = gameFragmentContainerTabLayout;
    this.gameFragmentContainerViewPager = gameFragmentContainerViewPager;
    this.header = header;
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
    // Returns the root cast in bind, which is the RelativeLayout at the top of fragment_my_games
    // rather than any of the looked-up children.
    return rootView;
  }

  @NonNull
  public static FragmentMyGamesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the caller to add the returned root
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyGamesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; passing false keeps the return value the
    // inflated root instead of the parent, which bind needs as its search root.
    View root = inflater.inflate(R.layout.fragment_my_games, parent, false);
    // Attachment happens after inflation and before binding, so a binding failure still leaves the
    // view added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyGamesBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the exception after the block names the exact id that failed.
    int id;
    // Any null lookup breaks out of this block; reaching its end without a break is the only way
    // to return a binding. For example, if only lobbyRegulationButton is absent, the first six
    // lookups succeed, the seventh breaks, and the error names that id.
    missingId: {
      id = R.id.footer_coordinator_layout;
      FooterCoordinatorLayout footerCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.game_fragment_container_tab_layout;
      SafeTabLayout gameFragmentContainerTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (gameFragmentContainerTabLayout == null) {
        break missingId;
      }

      id = R.id.game_fragment_container_view_pager;
      ViewPager2 gameFragmentContainerViewPager = ViewBindings.findChildViewById(rootView, id);
      if (gameFragmentContainerViewPager == null) {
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

      id = R.id.sub_header_view;
      SubHeaderView subHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderView == null) {
        break missingId;
      }

      // rootView is cast without a type check, so a different root class fails here with
      // ClassCastException.
      return new FragmentMyGamesBinding((RelativeLayout) rootView, footerCoordinatorLayout,
          gameFragmentContainerTabLayout, gameFragmentContainerViewPager, header, headerView,
          headerViewOld, lobbyRegulationButton, mainAppbar, screenBackground, subHeaderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view is reported as a NullPointerException carrying the resource
    // name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
