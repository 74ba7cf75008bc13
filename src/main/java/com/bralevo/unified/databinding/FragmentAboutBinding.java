/*
 * Holds typed references to the views of the about screen layout. inflate loads the layout,
 * optionally attaches it, and hands the root to bind. bind finds sixteen children by ID in a fixed
 * order and builds the binding from them. The root must be a RelativeLayout and each child must
 * exist with the expected class: a missing child raises NullPointerException naming its ID, and a
 * child of another class raises ClassCastException. Every field is final and non-null once built,
 * so callers need no null checks.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.unified.R;
import com.bralevo.unified.footer.FooterBarLayout;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LoadingView;
import com.bralevo.unified.view.LobbyRegulationButton;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot, which here narrows
 * the return type to RelativeLayout.
 */
public final class FragmentAboutBinding implements ViewBinding {

    @NonNull
    public final DimmedView balancePopupDimmedView;

    /**
     * Declared as a plain View, so any view class carrying this ID is accepted.
     */
    @NonNull
    public final View clickableArea;

    @NonNull
    public final TextView componentsVersion;

    @NonNull
    public final TextView date;

    @NonNull
    public final FooterBarLayout footer;

    @NonNull
    public final FooterCoordinatorLayout footerCoordinatorLayout;

    /**
     * Looked up by its own ID as a FrameLayout, separately from header_view and header_view_old;
     * all three must be present.
     */
    @NonNull
    public final FrameLayout header;

    @NonNull
    public final NewHeaderView headerView;

    @NonNull
    public final OldHeaderView headerViewOld;

    @NonNull
    public final LobbyRegulationButton lobbyRegulationButton;

    @NonNull
    public final LoadingView loginLoadingView;

    @NonNull
    public final AppBarLayout mainAppbar;

    /**
     * Like clickableArea, this accepts any view class.
     */
    @NonNull
    public final View screenBackground;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final SubHeaderView subHeaderView;

    @NonNull
    public final TextView versionNumber;

    /**
     * Not a child lookup: this is the view that bind received, also returned by getRoot.
     */
    @NonNull
    public final RelativeLayout rootView;

    /**
     * Takes the root first and then the children in alphabetical order of field name. The
     * arguments are stored unchecked, so passing null here bypasses the guarantee that bind gives.
     */
    public FragmentAboutBinding(@NonNull RelativeLayout rootView, @NonNull DimmedView balancePopupDimmedView, @NonNull View clickableArea, @NonNull TextView componentsVersion, @NonNull TextView date, @NonNull FooterBarLayout footer, @NonNull FooterCoordinatorLayout footerCoordinatorLayout, @NonNull FrameLayout header, @NonNull NewHeaderView headerView, @NonNull OldHeaderView headerViewOld, @NonNull LobbyRegulationButton lobbyRegulationButton, @NonNull LoadingView loginLoadingView, @NonNull AppBarLayout mainAppbar, @NonNull View screenBackground, @NonNull NestedScrollView scrollView, @NonNull SubHeaderView subHeaderView, @NonNull TextView versionNumber) {
        this.rootView = rootView;
        this.balancePopupDimmedView = balancePopupDimmedView;
        this.clickableArea = clickableArea;
        this.componentsVersion = componentsVersion;
        this.date = date;
        this.footer = footer;
        this.footerCoordinatorLayout = footerCoordinatorLayout;
        this.header = header;
        this.headerView = headerView;
        this.headerViewOld = headerViewOld;
        this.lobbyRegulationButton = lobbyRegulationButton;
        this.loginLoadingView = loginLoadingView;
        this.mainAppbar = mainAppbar;
        this.screenBackground = screenBackground;
        this.scrollView = scrollView;
        this.subHeaderView = subHeaderView;
        this.versionNumber = versionNumber;
    }

    @NonNull
    public static FragmentAboutBinding bind(@NonNull View view) {
        // Each lookup sets missingId first. For example, if every view up to date is found but
        // footer is not, missingId is R.id.footer when control reaches the throw.
        int missingId = R.id.balance_popup_dimmed_view;
        // Casting a null result is allowed, so an absent view reaches the null check, while a
        // present view of another class fails here with ClassCastException.
        DimmedView dimmedView = (DimmedView) ViewBindings.findChildViewById(view, R.id.balance_popup_dimmed_view);
        if (dimmedView != null) {
            missingId = R.id.clickable_area;
            View clickableArea = ViewBindings.findChildViewById(view, R.id.clickable_area);
            if (clickableArea != null) {
                missingId = R.id.componentsVersion;
                TextView componentsVersion = (TextView) ViewBindings.findChildViewById(view, R.id.componentsVersion);
                if (componentsVersion != null) {
                    missingId = R.id.date;
                    TextView date = (TextView) ViewBindings.findChildViewById(view, R.id.date);
                    if (date != null) {
                        missingId = R.id.footer;
                        FooterBarLayout footerBarLayout = (FooterBarLayout) ViewBindings.findChildViewById(view, R.id.footer);
                        if (footerBarLayout != null) {
                            missingId = R.id.footer_coordinator_layout;
                            FooterCoordinatorLayout footerCoordinatorLayout = (FooterCoordinatorLayout) ViewBindings.findChildViewById(view, R.id.footer_coordinator_layout);
                            if (footerCoordinatorLayout != null) {
                                missingId = R.id.header;
                                // The header container is fetched as a FrameLayout; its two header
                                // views are looked up next, each by its own ID.
                                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.header);
                                if (frameLayout != null) {
                                    missingId = R.id.header_view;
                                    NewHeaderView newHeaderView = (NewHeaderView) ViewBindings.findChildViewById(view, R.id.header_view);
                                    if (newHeaderView != null) {
                                        missingId = R.id.header_view_old;
                                        OldHeaderView oldHeaderView = (OldHeaderView) ViewBindings.findChildViewById(view, R.id.header_view_old);
                                        if (oldHeaderView != null) {
                                            missingId = R.id.lobbyRegulationButton;
                                            LobbyRegulationButton lobbyRegulationButton = (LobbyRegulationButton) ViewBindings.findChildViewById(view, R.id.lobbyRegulationButton);
                                            if (lobbyRegulationButton != null) {
                                                missingId = R.id.login_loading_view;
                                                LoadingView loadingView = (LoadingView) ViewBindings.findChildViewById(view, R.id.login_loading_view);
                                                if (loadingView != null) {
                                                    missingId = R.id.main_appbar;
                                                    // The app bar, loading view and scroll view are
                                                    // looked up under the same root as the rest, so
                                                    // their nesting inside the layout does not matter as
                                                    // long as they are descendants.
                                                    AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, R.id.main_appbar);
                                                    if (appBarLayout != null) {
                                                        missingId = R.id.screen_background;
                                                        View screenBackground = ViewBindings.findChildViewById(view, R.id.screen_background);
                                                        if (screenBackground != null) {
                                                            missingId = R.id.scroll_view;
                                                            NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.scroll_view);
                                                            if (nestedScrollView != null) {
                                                                missingId = R.id.sub_header_view;
                                                                SubHeaderView subHeaderView = (SubHeaderView) ViewBindings.findChildViewById(view, R.id.sub_header_view);
                                                                if (subHeaderView != null) {
                                                                    missingId = R.id.version_number;
                                                                    TextView versionNumber = (TextView) ViewBindings.findChildViewById(view, R.id.version_number);
                                                                    if (versionNumber != null) {
                                                                        // Reached only when all sixteen lookups succeed. The
                                                                        // root is cast to RelativeLayout only here, so a
                                                                        // root of another type fails only after every child
                                                                        // was found.
                                                                        return new FragmentAboutBinding((RelativeLayout) view, dimmedView, clickableArea, componentsVersion, date, footerBarLayout, footerCoordinatorLayout, frameLayout, newHeaderView, oldHeaderView, lobbyRegulationButton, loadingView, appBarLayout, screenBackground, nestedScrollView, subHeaderView, versionNumber);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed null check falls out of the nested ifs to this single throw, and the
        // message carries the resource name of the ID held in missingId.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent is given, so the new root gets no layout params from a parent and is left
        // unattached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Always passes attachToRoot false so that inflate returns the layout root rather than the
        // parent; attaching, when requested, happens on the next lines. A true attachToParent with
        // a null viewGroup throws NullPointerException at addView.
        View viewInflate = layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        // A freshly inflated root goes through the same lookups as an externally supplied view.
        return bind(viewInflate);
    }
}
