/*
 * Binds the external page navigation panel layout to typed fields. inflate loads the layout
 * without attaching it, optionally adds it to the given parent, and passes the new root to bind.
 * bind looks up the back and forward children by ID and wraps them together with the root. A
 * missing child makes bind throw, so once a binding exists every field holds a non-null view.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;

public final class ExternalPageNavPanelBinding implements ViewBinding {

    @NonNull
    public final View externalNavigationBack;

    @NonNull
    public final View externalNavigationForward;

    @NonNull
    public final FrameLayout externalPageNavPanel;

    @NonNull
    public final FrameLayout rootView;

    /**
     * Stores its arguments without checking them, so only instances built through bind carry the
     * guarantee that every view was found.
     */
    public ExternalPageNavPanelBinding(@NonNull FrameLayout rootView, @NonNull View externalNavigationBack, @NonNull View externalNavigationForward, @NonNull FrameLayout externalPageNavPanel) {
        this.rootView = rootView;
        this.externalNavigationBack = externalNavigationBack;
        this.externalNavigationForward = externalNavigationForward;
        this.externalPageNavPanel = externalPageNavPanel;
    }

    @NonNull
    public static ExternalPageNavPanelBinding bind(@NonNull View view) {
        // missingId is reassigned before each lookup, so at the throw it names the first child
        // that was not found.
        int missingId = R.id.external_navigation_back;
        View externalNavigationBack = ViewBindings.findChildViewById(view, R.id.external_navigation_back);
        if (externalNavigationBack != null) {
            missingId = R.id.external_navigation_forward;
            View externalNavigationForward = ViewBindings.findChildViewById(view, R.id.external_navigation_forward);
            if (externalNavigationForward != null) {
                // The root is cast to FrameLayout and passed twice, so rootView and
                // externalPageNavPanel are the same object; a root of another type fails here with
                // ClassCastException.
                FrameLayout frameLayout = (FrameLayout) view;
                return new ExternalPageNavPanelBinding(frameLayout, externalNavigationBack, externalNavigationForward, frameLayout);
            }
        }
        // Both failed checks fall through to this one throw, and getResourceName turns the numeric
        // ID into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static ExternalPageNavPanelBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ExternalPageNavPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root instead of the parent,
        // and a non-null parent still supplies layout params. A true attachToParent with a null
        // viewGroup throws NullPointerException at addView.
        View viewInflate = layoutInflater.inflate(R.layout.external_page_nav_panel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
