/*
 * Binds the fragment_web_login layout to typed fields so callers reach its views without their own
 * lookups. Both inflate methods build the view tree and pass its root to bind. bind finds the nine
 * child views by id in a fixed order and constructs the object only when all are present. The
 * first missing id stops binding with a NullPointerException naming it, so no partly filled
 * binding is ever returned. Fields are final and set once, and there is no other state.
 */
package com.bralevo.unified.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bralevo.unified.R;
import com.bralevo.unified.header.NewHeaderView;
import com.bralevo.unified.header.OldHeaderView;
import com.bralevo.unified.view.LoadingView;

public final class FragmentWebLoginBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final NewHeaderView headerView;

  @NonNull
  public final OldHeaderView headerViewOld;

  @NonNull
  public final FrameLayout loginWebViewContainer;

  @NonNull
  public final Button retry;

  @NonNull
  public final LinearLayout retryContainer;

  @NonNull
  public final TextView retryText;

  @NonNull
  public final View screenBackground;

  @NonNull
  public final LoadingView webLoginLoadingView;

  /**
   * Stores the references as given without checking them; bind is the path that confirms each view
   * exists first.
   */
  public FragmentWebLoginBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout header,
      @NonNull NewHeaderView headerView, @NonNull OldHeaderView headerViewOld,
      @NonNull FrameLayout loginWebViewContainer, @NonNull Button retry,
      @NonNull LinearLayout retryContainer, @NonNull TextView retryText,
      @NonNull View screenBackground, @NonNull LoadingView webLoginLoadingView) {
    this.rootView = rootView;
    this.header = header;
    this.headerView = headerView;
    this.headerViewOld = headerViewOld;
    this.loginWebViewContainer = loginWebViewContainer;
    this.retry = retry;
    this.retryContainer = retryContainer;
    this.retryText = retryText;
    this.screenBackground = screenBackground;
    this.webLoginLoadingView = webLoginLoadingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself, which bind needs,
    // rather than parent; parent, when given, only supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_web_login, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; a null one throws
      // NullPointerException here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebLoginBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    // Example: if header is found but header_view is not, id holds R.id.header_view at the break
    // and the seven later lookups never run.
    missingId: {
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

      id = R.id.loginWebViewContainer;
      FrameLayout loginWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginWebViewContainer == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.retryContainer;
      LinearLayout retryContainer = ViewBindings.findChildViewById(rootView, id);
      if (retryContainer == null) {
        break missingId;
      }

      id = R.id.retryText;
      TextView retryText = ViewBindings.findChildViewById(rootView, id);
      if (retryText == null) {
        break missingId;
      }

      id = R.id.screen_background;
      View screenBackground = ViewBindings.findChildViewById(rootView, id);
      if (screenBackground == null) {
        break missingId;
      }

      id = R.id.webLoginLoadingView;
      LoadingView webLoginLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (webLoginLoadingView == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups pass, so a root that is not a RelativeLayout
      // yields ClassCastException only when every child exists.
      return new FragmentWebLoginBinding((RelativeLayout) rootView, header, headerView,
          headerViewOld, loginWebViewContainer, retry, retryContainer, retryText,
          screenBackground, webLoginLoadingView);
    }
    // getResourceName gives the full name, e.g. "com.bralevo.unified:id/header", so the message
    // names the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing loudly instead of returning null means callers never hold a binding with a missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
