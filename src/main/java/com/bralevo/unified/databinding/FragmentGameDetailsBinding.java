/*
 * Turns the fragment_game_details layout into an object whose public final fields hold its views,
 * so callers can reach each view without their own id lookups. Control runs from inflate, which
 * builds the view tree and may attach it to a parent, into bind. bind looks up every id under the
 * root in a fixed order and hands all results to the constructor, which only stores them.
 * Forty-five lookups are required, and the first one that comes back null ends bind with a
 * NullPointerException naming that id. The four nullable fields are looked up but never checked,
 * and getRoot returns the same root the fields were found under.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bralevo.unified.R;
import com.bralevo.unified.footer.FooterBarLayout;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.view.CustomButtonWithImageView;
import com.bralevo.unified.view.DimmedView;
import com.bralevo.unified.view.LobbyRegulationButton;
import com.bralevo.unified.view.ProgressViewWithAnimation;

/**
 * Each instance is tied to the one view tree it was bound from. Inflating the layout again needs a
 * new binding, because the final fields cannot be pointed at other views.
 */
public final class FragmentGameDetailsBinding implements ViewBinding {
    /**
     * Root of the bound tree and the value getRoot returns; bind accepts only a RelativeLayout as
     * root.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final DimmedView balancePopupDimmedView;

    /**
     * betPerLine, jackpot, lines and rtp each come as a LinearLayout row, a plain View separator
     * and two TextViews, all required, so removing any of them from the layout makes bind throw.
     */
    @NonNull
    public final TextView betPerLine;

    @NonNull
    public final LinearLayout betPerLineRow;

    @NonNull
    public final View betPerLineSeparator;

    @NonNull
    public final TextView betPerLineValue;

    /**
     * Nullable: bind stores whatever the lookup returns without a check, so this is null whenever
     * the inflated layout has no view with this id, and callers must test it before use.
     */
    @Nullable
    public final Guideline buttonsGuideline;

    /**
     * Nullable like buttonsGuideline; it is null when the layout has no details_popup.
     */
    @Nullable
    public final LinearLayout detailsPopup;

    @NonNull
    public final LinearLayout detailsTable;

    @NonNull
    public final CustomButtonWithImageView downloadBtn;

    @NonNull
    public final FooterBarLayout footer;

    @NonNull
    public final FooterCoordinatorLayout footerCoordinatorLayout;

    @NonNull
    public final TextView gameDescription;

    @NonNull
    public final TextView gameDetailedTitle;

    @NonNull
    public final ImageView gameIcon;

    @NonNull
    public final RelativeLayout gameInfoContainer;

    @NonNull
    public final TextView gameInfoLabel;

    @NonNull
    public final TextView gameIsUnavailableLabel;

    /**
     * Nullable; bind passes a null lookup result straight through to this field.
     */
    @Nullable
    public final ImageView gamePreviewBg;

    @NonNull
    public final TextView gameTitle;

    @NonNull
    public final FrameLayout header;

    /**
     * headerView and headerViewOld are both required, so the layout must contain both ids for bind
     * to succeed.
     */
    @NonNull
    public final NewHeaderView headerView;

    @NonNull
    public final OldHeaderView headerViewOld;

    @NonNull
    public final FrameLayout iconButtonLayout;

    @NonNull
    public final CardView iconContainer;

    @NonNull
    public final ImageView iconFavourite;

    @NonNull
    public final TextView jackpot;

    @NonNull
    public final LinearLayout jackpotRow;

    @NonNull
    public final View jackpotSeparator;

    @NonNull
    public final TextView jackpotValue;

    @NonNull
    public final TextView lines;

    @NonNull
    public final LinearLayout linesRow;

    @NonNull
    public final View linesSeparator;

    @NonNull
    public final TextView linesValue;

    @NonNull
    public final LobbyRegulationButton lobbyRegulationButton;

    @NonNull
    public final AppBarLayout mainAppbar;

    @NonNull
    public final ImageView placeholderBackground;

    @NonNull
    public final CustomButtonWithImageView playDemoBtn;

    @NonNull
    public final CustomButtonWithImageView playRealBtn;

    @NonNull
    public final ProgressViewWithAnimation progress;

    /**
     * Declared as plain View, so code that needs a subclass method must cast it itself.
     */
    @NonNull
    public final View rlButtonsContainer;

    /**
     * Nullable; unlike the required rlButtonsContainer, a missing rl_game_details_container does
     * not stop bind.
     */
    @Nullable
    public final RelativeLayout rlGameDetailsContainer;

    @NonNull
    public final TextView rtp;

    @NonNull
    public final LinearLayout rtpRow;

    @NonNull
    public final View rtpSeparator;

    @NonNull
    public final TextView rtpValue;

    @NonNull
    public final View screenBackground;

    @NonNull
    public final RecyclerView screenshotsList;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final SubHeaderView subHeaderView;

    public FragmentGameDetailsBinding(@NonNull RelativeLayout rootView,
            @NonNull DimmedView balancePopupDimmedView, @NonNull TextView betPerLine,
            @NonNull LinearLayout betPerLineRow, @NonNull View betPerLineSeparator,
            @NonNull TextView betPerLineValue, @Nullable Guideline buttonsGuideline,
            @Nullable LinearLayout detailsPopup, @NonNull LinearLayout detailsTable,
            @NonNull CustomButtonWithImageView downloadBtn, @NonNull FooterBarLayout footer,
            @NonNull FooterCoordinatorLayout footerCoordinatorLayout,
            @NonNull TextView gameDescription, @NonNull TextView gameDetailedTitle,
            @NonNull ImageView gameIcon, @NonNull RelativeLayout gameInfoContainer,
            @NonNull TextView gameInfoLabel, @NonNull TextView gameIsUnavailableLabel,
            @Nullable ImageView gamePreviewBg, @NonNull TextView gameTitle,
            @NonNull FrameLayout header, @NonNull NewHeaderView headerView,
            @NonNull OldHeaderView headerViewOld, @NonNull FrameLayout iconButtonLayout,
            @NonNull CardView iconContainer, @NonNull ImageView iconFavourite,
            @NonNull TextView jackpot, @NonNull LinearLayout jackpotRow,
            @NonNull View jackpotSeparator, @NonNull TextView jackpotValue, @NonNull TextView lines,
            @NonNull LinearLayout linesRow, @NonNull View linesSeparator,
            @NonNull TextView linesValue, @NonNull LobbyRegulationButton lobbyRegulationButton,
            @NonNull AppBarLayout mainAppbar, @NonNull ImageView placeholderBackground,
            @NonNull CustomButtonWithImageView playDemoBtn,
            @NonNull CustomButtonWithImageView playRealBtn, @NonNull ProgressViewWithAnimation progress,
            @NonNull View rlButtonsContainer, @Nullable RelativeLayout rlGameDetailsContainer,
            @NonNull TextView rtp, @NonNull LinearLayout rtpRow, @NonNull View rtpSeparator,
            @NonNull TextView rtpValue, @NonNull View screenBackground,
            @NonNull RecyclerView screenshotsList, @NonNull NestedScrollView scrollView,
            @NonNull SubHeaderView subHeaderView) {
        // Each field takes the parameter of the same name. Many parameters share a type, such as
        // the TextViews, so swapping two arguments at a call still compiles but binds the wrong
        // views.
        this.rootView = rootView;
        this.balancePopupDimmedView = balancePopupDimmedView;
        this.betPerLine = betPerLine;
        this.betPerLineRow = betPerLineRow;
        this.betPerLineSeparator = betPerLineSeparator;
        this.betPerLineValue = betPerLineValue;
        this.buttonsGuideline = buttonsGuideline;
        this.detailsPopup = detailsPopup;
        this.detailsTable = detailsTable;
        this.downloadBtn = downloadBtn;
        this.footer = footer;
        this.footerCoordinatorLayout = footerCoordinatorLayout;
        this.gameDescription = gameDescription;
        this.gameDetailedTitle = gameDetailedTitle;
        this.gameIcon = gameIcon;
        this.gameInfoContainer = gameInfoContainer;
        this.gameInfoLabel = gameInfoLabel;
        this.gameIsUnavailableLabel = gameIsUnavailableLabel;
        this.gamePreviewBg = gamePreviewBg;
        this.gameTitle = gameTitle;
        this.header = header;
        this.headerView = headerView;
        this.headerViewOld = headerViewOld;
        this.iconButtonLayout = iconButtonLayout;
        this.iconContainer = iconContainer;
        this.iconFavourite = iconFavourite;
        this.jackpot = jackpot;
        this.jackpotRow = jackpotRow;
        this.jackpotSeparator = jackpotSeparator;
        this.jackpotValue = jackpotValue;
        this.lines = lines;
        this.linesRow = linesRow;
        this.linesSeparator = linesSeparator;
        this.linesValue = linesValue;
        this.lobbyRegulationButton = lobbyRegulationButton;
        this.mainAppbar = mainAppbar;
        this.placeholderBackground = placeholderBackground;
        this.playDemoBtn = playDemoBtn;
        this.playRealBtn = playRealBtn;
        this.progress = progress;
        this.rlButtonsContainer = rlButtonsContainer;
        this.rlGameDetailsContainer = rlGameDetailsContainer;
        this.rtp = rtp;
        this.rtpRow = rtpRow;
        this.rtpSeparator = rtpSeparator;
        this.rtpValue = rtpValue;
        this.screenBackground = screenBackground;
        this.screenshotsList = screenshotsList;
        this.scrollView = scrollView;
        this.subHeaderView = subHeaderView;
    }

    /**
     * Satisfies ViewBinding with the exact root passed to bind, typed as RelativeLayout so callers
     * need no cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGameDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is not
        // attached; the caller must add getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGameDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. The parent is used only so the inflater can build
        // layout params for the root, and attaching is done separately below. That way inflate
        // returns the layout root rather than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.fragment_game_details, parent, false);
        // attachToParent true needs a non-null parent; with a null parent this call throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attaching, so a missing required view throws while the root is
        // already in the parent.
        return bind(root);
    }

    /**
     * Works on any view whose subtree carries the layout's ids, not only on a root inflated by
     * this class. Lookups run in field order and stop at the first missing required id. If both
     * footer and rtp were absent, the message names footer, since footer is checked earlier.
     */
    @NonNull
    public static FragmentGameDetailsBinding bind(@NonNull View rootView) {
        // A missing required view breaks out with its id; optional views may stay null.
        int id;
        // The labeled block lets every required check jump to one shared error path with break.
        // The end of the block cannot be reached without returning, so the code after it runs only
        // after a break, with id still holding the id that failed.
        missingId: {
            id = R.id.balance_popup_dimmed_view;
            // findChildViewById is generic in its return type, so the cast to DimmedView happens
            // at this assignment. A view of another class under this id throws ClassCastException
            // here rather than giving null.
            DimmedView balancePopupDimmedView = ViewBindings.findChildViewById(rootView, id);
            if (balancePopupDimmedView == null) {
                break missingId;
            }

            id = R.id.bet_per_line;
            TextView betPerLine = ViewBindings.findChildViewById(rootView, id);
            if (betPerLine == null) {
                break missingId;
            }

            id = R.id.bet_per_line_row;
            LinearLayout betPerLineRow = ViewBindings.findChildViewById(rootView, id);
            if (betPerLineRow == null) {
                break missingId;
            }

            id = R.id.betPerLineSeparator;
            View betPerLineSeparator = ViewBindings.findChildViewById(rootView, id);
            if (betPerLineSeparator == null) {
                break missingId;
            }

            id = R.id.bet_per_line_value;
            TextView betPerLineValue = ViewBindings.findChildViewById(rootView, id);
            if (betPerLineValue == null) {
                break missingId;
            }

            // No null check follows, so a missing guideline leaves the local null and it goes to
            // the constructor as is. The id write still happens, but the next lookup overwrites it
            // before any check could use it, so an optional id never appears in the error message.
            id = R.id.buttonsGuideline;
            Guideline buttonsGuideline = ViewBindings.findChildViewById(rootView, id);

            id = R.id.details_popup;
            LinearLayout detailsPopup = ViewBindings.findChildViewById(rootView, id);

            id = R.id.details_table;
            LinearLayout detailsTable = ViewBindings.findChildViewById(rootView, id);
            if (detailsTable == null) {
                break missingId;
            }

            id = R.id.download_btn;
            CustomButtonWithImageView downloadBtn = ViewBindings.findChildViewById(rootView, id);
            if (downloadBtn == null) {
                break missingId;
            }

            id = R.id.footer;
            FooterBarLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.footer_coordinator_layout;
            FooterCoordinatorLayout footerCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerCoordinatorLayout == null) {
                break missingId;
            }

            id = R.id.game_description;
            TextView gameDescription = ViewBindings.findChildViewById(rootView, id);
            if (gameDescription == null) {
                break missingId;
            }

            id = R.id.game_detailed_title;
            TextView gameDetailedTitle = ViewBindings.findChildViewById(rootView, id);
            if (gameDetailedTitle == null) {
                break missingId;
            }

            id = R.id.game_icon;
            ImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
            if (gameIcon == null) {
                break missingId;
            }

            id = R.id.game_info_container;
            RelativeLayout gameInfoContainer = ViewBindings.findChildViewById(rootView, id);
            if (gameInfoContainer == null) {
                break missingId;
            }

            id = R.id.gameInfoLabel;
            TextView gameInfoLabel = ViewBindings.findChildViewById(rootView, id);
            if (gameInfoLabel == null) {
                break missingId;
            }

            id = R.id.gameIsUnavailableLabel;
            TextView gameIsUnavailableLabel = ViewBindings.findChildViewById(rootView, id);
            if (gameIsUnavailableLabel == null) {
                break missingId;
            }

            // Optional; a null result is kept, as for buttonsGuideline.
            id = R.id.game_preview_bg;
            ImageView gamePreviewBg = ViewBindings.findChildViewById(rootView, id);

            id = R.id.game_title;
            TextView gameTitle = ViewBindings.findChildViewById(rootView, id);
            if (gameTitle == null) {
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

            id = R.id.icon_button_layout;
            FrameLayout iconButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (iconButtonLayout == null) {
                break missingId;
            }

            id = R.id.icon_container;
            CardView iconContainer = ViewBindings.findChildViewById(rootView, id);
            if (iconContainer == null) {
                break missingId;
            }

            id = R.id.icon_favourite;
            ImageView iconFavourite = ViewBindings.findChildViewById(rootView, id);
            if (iconFavourite == null) {
                break missingId;
            }

            id = R.id.jackpot;
            TextView jackpot = ViewBindings.findChildViewById(rootView, id);
            if (jackpot == null) {
                break missingId;
            }

            id = R.id.jackpot_row;
            LinearLayout jackpotRow = ViewBindings.findChildViewById(rootView, id);
            if (jackpotRow == null) {
                break missingId;
            }

            id = R.id.jackpotSeparator;
            View jackpotSeparator = ViewBindings.findChildViewById(rootView, id);
            if (jackpotSeparator == null) {
                break missingId;
            }

            id = R.id.jackpot_value;
            TextView jackpotValue = ViewBindings.findChildViewById(rootView, id);
            if (jackpotValue == null) {
                break missingId;
            }

            id = R.id.lines;
            TextView lines = ViewBindings.findChildViewById(rootView, id);
            if (lines == null) {
                break missingId;
            }

            id = R.id.lines_row;
            LinearLayout linesRow = ViewBindings.findChildViewById(rootView, id);
            if (linesRow == null) {
                break missingId;
            }

            id = R.id.linesSeparator;
            View linesSeparator = ViewBindings.findChildViewById(rootView, id);
            if (linesSeparator == null) {
                break missingId;
            }

            id = R.id.lines_value;
            TextView linesValue = ViewBindings.findChildViewById(rootView, id);
            if (linesValue == null) {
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

            id = R.id.placeholder_background;
            ImageView placeholderBackground = ViewBindings.findChildViewById(rootView, id);
            if (placeholderBackground == null) {
                break missingId;
            }

            id = R.id.play_demo_btn;
            CustomButtonWithImageView playDemoBtn = ViewBindings.findChildViewById(rootView, id);
            if (playDemoBtn == null) {
                break missingId;
            }

            id = R.id.play_real_btn;
            CustomButtonWithImageView playRealBtn = ViewBindings.findChildViewById(rootView, id);
            if (playRealBtn == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressViewWithAnimation progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.rl_buttons_container;
            View rlButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlButtonsContainer == null) {
                break missingId;
            }

            // Optional as well; the next assignment to id replaces this one before any check reads
            // it.
            id = R.id.rl_game_details_container;
            RelativeLayout rlGameDetailsContainer = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rtp;
            TextView rtp = ViewBindings.findChildViewById(rootView, id);
            if (rtp == null) {
                break missingId;
            }

            id = R.id.rtp_row;
            LinearLayout rtpRow = ViewBindings.findChildViewById(rootView, id);
            if (rtpRow == null) {
                break missingId;
            }

            id = R.id.rtp_separator;
            View rtpSeparator = ViewBindings.findChildViewById(rootView, id);
            if (rtpSeparator == null) {
                break missingId;
            }

            id = R.id.rtp_value;
            TextView rtpValue = ViewBindings.findChildViewById(rootView, id);
            if (rtpValue == null) {
                break missingId;
            }

            id = R.id.screen_background;
            View screenBackground = ViewBindings.findChildViewById(rootView, id);
            if (screenBackground == null) {
                break missingId;
            }

            id = R.id.screenshots_list;
            RecyclerView screenshotsList = ViewBindings.findChildViewById(rootView, id);
            if (screenshotsList == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.sub_header_view;
            // Last required lookup; once it passes, every @NonNull field of the new binding holds
            // a non-null view.
            SubHeaderView subHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (subHeaderView == null) {
                break missingId;
            }

            // The cast of rootView runs here, after all lookups, so a root that is not a
            // RelativeLayout surfaces as ClassCastException only when every required id is
            // present.
            return new FragmentGameDetailsBinding((RelativeLayout) rootView, balancePopupDimmedView,
                    betPerLine, betPerLineRow, betPerLineSeparator, betPerLineValue, buttonsGuideline,
                    detailsPopup, detailsTable, downloadBtn, footer, footerCoordinatorLayout,
                    gameDescription, gameDetailedTitle, gameIcon, gameInfoContainer, gameInfoLabel,
                    gameIsUnavailableLabel, gamePreviewBg, gameTitle, header, headerView, headerViewOld,
                    iconButtonLayout, iconContainer, iconFavourite, jackpot, jackpotRow, jackpotSeparator,
                    jackpotValue, lines, linesRow, linesSeparator, linesValue, lobbyRegulationButton,
                    mainAppbar, placeholderBackground, playDemoBtn, playRealBtn, progress,
                    rlButtonsContainer, rlGameDetailsContainer, rtp, rtpRow, rtpSeparator, rtpValue,
                    screenBackground, screenshotsList, scrollView, subHeaderView);
        }
        // getResourceName gives the full package:type/entry form, so a missing footer yields a
        // name ending in :id/footer.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that resource name, so the failure points
        // directly at the id the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
