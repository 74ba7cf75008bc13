package com.bralevo.unified.login.weblogin;

import com.bralevo.unified.commons.ContentOrientationController;
import com.bralevo.unified.commons.fingerprint.FingerprintPolicy;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;
import com.bralevo.unified.externalpage.ChangeTitleHtcmdCommandHandler;
import com.bralevo.unified.externalpage.OpenCustomTabHandler;
import com.bralevo.unified.login.BaseLoginContract;

/**
 * The login on the licensee's login page: the page in a web view (View), its loading and the
 * commands it sends (Presenter), its address and the command handlers (Model).
 */
public interface WebLoginContract {

    interface View extends BaseLoginContract.View, ChangeTitleHtcmdCommandHandler.View,
            OpenCustomTabHandler.View, ContentOrientationController {
        /** The page shown now. */
        String getShownUrl();

        void loadUrl(String url);

        void showLocalError(String message);

        void goBack();

        void goForward();

        void showRetryView();

        void hideRetryView();

        /** The MitID sign-in's result script, to run in the page. */
        void onMitIdAuthHandler(String js);

        /** A command that reached the app from outside the page (a deep link back to it). */
        void onHtcmd(String url);

        void runOnUiThread(Runnable action);
    }

    interface Presenter extends BaseLoginContract.Presenter {
        void onBackNavigation();

        void onForwardNavigation();

        void onCloseClicked();

        void onRetryClicked();

        void onStartLoadingPage(String url);

        void onFinishLoadingPage();

        void onPageLoadingError();

        boolean shouldOverrideUrlLoading(String url);
    }

    interface Model extends BaseLoginContract.Model {
        /** The login page's address; blocks until it is known and throws when it can't be had. */
        String getUrl() throws Exception;

        GameInfo getGame();

        boolean isOpenCashierAfterSignUp();

        boolean getAppInBackground();

        /** While the app is in the background the page's commands wait. */
        void setAppInBackground(boolean appInBackground);

        void processPendingCommands();

        FingerprintPolicy getFingerprintPolicy();

        void setFingerprintPolicy(FingerprintPolicy policy);

        void setStayOnPageAfterLogin(boolean stayOnPageAfterLogin);

        /** The login goes on with the page's cookies (no password or token given). */
        void applyLoginWithCookies();

        void registerHtcmdCommandHandler(String commandName, HtcmdCommandHandler handler);

        void unregisterHtcmdCommandHandler(HtcmdCommandHandler handler);
    }
}
