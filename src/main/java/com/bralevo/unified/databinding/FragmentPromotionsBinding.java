/*
 * Binds the fragment_promotions layout, whose seven required children include a RecyclerView for
 * the list and a FooterWithErrorCoordinatorLayout as its footer. inflate produces the view tree
 * and bind resolves each child by id in a fixed order, returning a binding only if none is missing
 * and otherwise throwing with the name of the first gap. The resulting object exposes the views as
 * final fields and the RelativeLayout root through getRoot.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.unified.R;
import com.bralevo.unified.footer.FooterWithErrorCoordinatorLayout;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LobbyRegulationButton;

public final class FragmentPromotionsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final DimmedView balancePopupDimmedView;

  /**
   * Typed as FooterWithErrorCoordinatorLayout, so the view carrying footer_coordinator_layout in
   * this layout must be that class; the lookup's generic return type is not checked until
   * assignment in bind.
   */
  @NonNull
  public final FooterWithErrorCoordinatorLayout footerCoordinatorLayout;

  @NonNull
  public final LobbyRegulationButton lobbyRegulationButton;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final RecyclerView promotionsList;

  @NonNull
  public final View screenBackground;

  @NonNull
  public final SubHeaderView subHeaderView;

  public FragmentPromotionsBinding(@NonNull RelativeLayout rootView,
      @NonNull DimmedView balancePopupDimmedView,
      @NonNull FooterWithErrorCoordinatorLayout footerCoordinatorLayout,
      @NonNull LobbyRegulationButton lobbyRegulationButton, @NonNull AppBarLayout mainAppbar,
      @NonNull RecyclerView promotionsList, @NonNull View screenBackground,
      @NonNull SubHeaderView subHeaderView) {
    this.rootView = rootView;
    this.balancePopupDimmedView = balancePopupDimmedView;
    this.footerCoordinatorLayout = footerCoordinatorLayout;
    this.lobbyRegulationButton = lobbyRegulationButton;
    this.mainAppbar = mainAppbar;
    this.promotionsList = promotionsList;
    this.screenBackground = screenBackground;
    this.subHeaderView = subHeaderView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPromotionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPromotionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false yields the layout's own root, which bind requires as its
    // lookup base.
    View root = inflater.inflate(R.layout.fragment_promotions, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPromotionsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null breaks out; e.g. a tree missing only
    // promotions_list passes four checks, breaks on the fifth, and reports promotions_list.
    missingId: {
      id = R.id.balance_popup_dimmed_view;
      DimmedView balancePopupDimmedView = ViewBindings.findChildViewById(rootView, id);
      if (balancePopupDimmedView == null) {
        break missingId;
      }

      id = R.id.footer_coordinator_layout;
      FooterWithErrorCoordinatorLayout footerCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerCoordinatorLayout == null) {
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

      id = R.id.promotions_list;
      RecyclerView promotionsList = ViewBindings.findChildViewById(rootView, id);
      if (promotionsList == null) {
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

      // Reached only when all seven lookups succeeded; the unchecked cast requires the root to be
      // a RelativeLayout.
      return new FragmentPromotionsBinding((RelativeLayout) rootView, balancePopupDimmedView,
          footerCoordinatorLayout, lobbyRegulationButton, mainAppbar, promotionsList,
          screenBackground, subHeaderView);
    }
    // id still holds the failed lookup's id because it was assigned before the search that broke
    // out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
