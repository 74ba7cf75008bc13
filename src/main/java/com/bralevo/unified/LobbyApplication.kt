/*
 * The Android application object: it builds the Dagger component and, through the injected middle
 * layer, sets up crash reporting, deep linking, image handling, per-activity hooks and process
 * lifecycle tracking. middleLayer is a lateinit filled by component.inject, so initDagger has to
 * run before anything reads it. applicationInjector hands back appComponent, so initDagger also
 * has to come before super.onCreate, where DaggerApplication asks for the injector. Process start
 * and stop events flip appBackgrounded and pass the change on to local notifications and
 * analytics. restartApp sends the user back to the splash screen and carries a deep-link intent
 * over.
 */
package com.bralevo.unified

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bralevo.app.ApplicationProvider
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.deeplink.DeepLinkHelper
import com.bralevo.middle.deeplink.isExternalDeepLinkSource
import com.bralevo.middle.notifications.LocalNotificationsAppInterface
import com.bralevo.middle.push.Push
import com.bralevo.middle.push.PushProvider
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.di.AppComponent
import com.bralevo.unified.di.AppModule
import com.bralevo.unified.di.DaggerAppComponent
import com.bralevo.unified.splashscreen.SplashScreenActivity
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.ImageHandlerContainer

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

import javax.inject.Inject

class LobbyApplication : DaggerApplication(), LifecycleObserver, LocalNotificationsAppInterface, ApplicationProvider, PushProvider {

    @Inject
    lateinit var middleLayer: MiddleLayer

    lateinit var appComponent: AppComponent

    /**
     * The handler that was installed before onCreate replaced it, kept so releaseAnalyticsUeh can
     * pass each crash on to it.
     */
    private var releaseDefaultUeh: Thread.UncaughtExceptionHandler? = null
    /**
     * Starts true, so the app counts as backgrounded until the first ON_START from
     * ProcessLifecycleOwner.
     */
    private var appBackgrounded = true

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return appComponent
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun configsDownloaded(): Boolean {
        // True only when reading configs does not throw; any Exception yields false.
        return try {
            middleLayer.repository.configs
            true
        } catch (e: Exception) {
            false
        }
    }

    fun initDagger() {
        val component = DaggerAppComponent.builder().application(this).appModule(AppModule(this)).build()
        // Injection runs before the component is stored, so middleLayer is set by the time
        // appComponent is readable.
        component.inject(this)
        appComponent = component
    }

    override fun isAppBackgrounded() = appBackgrounded

    override fun isMiddleInitialized() = middleLayer.isInitialized

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        appBackgrounded = true
        middleLayer.localNotificationsManager.onAppBackgrounded()
        // An empty source is sent when no screen was tagged or its action is null.
        val source = middleLayer.analytics.lastTaggedScreen?.action.orEmpty()
        middleLayer.analytics.sendEvent(Events.just("app_enter_background").withPlaceholder("{source}", source))
        middleLayer.analytics.saveEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        appBackgrounded = false
        middleLayer.localNotificationsManager.onAppForegrounded()
        middleLayer.analytics.sendPendingEvents()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Utils.fixDensityDpi(this)
        middleLayer.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        Logger.init("UnifiedNativeClient", false)
        initDagger()
        super.onCreate()
        Logger.d("")
        // The default FirebaseApp comes first, as Crashlytics is one of its components (where the init provider
        // already made it, this returns it).
        FirebaseApp.initializeApp(this)
        // The previous default handler is read before the replacement is installed; reading it
        // afterwards would return releaseAnalyticsUeh itself and loop on a crash.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        releaseDefaultUeh = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(releaseAnalyticsUeh)
        Utils.fixDensityDpi(this)

        // Runs after initDagger, because prepareDeepLinking reads middleLayer when deep linking is
        // enabled.
        prepareDeepLinking()

        ImageHandlerContainer.create(middleLayer.repository)

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // The && short-circuits, so licenseeSettings is read only once configs are
                // initialized; activities created earlier never get FLAG_SECURE, even if the
                // setting is later on.
                if (middleLayer.repository.isConfigInitialized
                        && middleLayer.repository.licenseeSettings.isPreventScreenCaptureEnabled) {
                    activity.window.setFlags(
                            WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE
                    )
                }
            }

            override fun onActivityDestroyed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {
                middleLayer.toasterMessagesManager.onPause()
                middleLayer.popupMessagesManager.onPause()
                middleLayer.velveTecHelper.onPause()
                middleLayer.phoneVerificationHelper.onPause()
                middleLayer.playerTagsHelper.onPause()
            }

            override fun onActivityResumed(activity: Activity) {
                // Every resumed activity must be a FragmentActivity, since this unchecked cast
                // throws otherwise.
                val fragmentActivity = activity as FragmentActivity
                middleLayer.toasterMessagesManager.onResume(fragmentActivity)
                middleLayer.popupMessagesManager.onResume(fragmentActivity)
                middleLayer.velveTecHelper.onResume(activity)
                middleLayer.phoneVerificationHelper.onResume(fragmentActivity)
                middleLayer.playerTagsHelper.onResume(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}
        })
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Read from resources once, on first use, and cached for the process.
     */
    private val isDeepLinkingEnabled by lazy { resources.getBoolean(R.bool.isDeepLinkingEnabled) }

    override fun onDeviceReboot() {
        middleLayer.localNotificationsManager.onDeviceReboot()
    }

    /**
     * Sends a crash event and does the same local-notification backgrounding as ON_STOP, then
     * passes the crash on; when no earlier handler existed, nothing runs after these steps.
     */
    private val releaseAnalyticsUeh = Thread.UncaughtExceptionHandler { thread, ex ->
        Logger.d("")
        middleLayer.analytics.trySendEvent(Events.just("crash"))
        middleLayer.localNotificationsManager.onAppBackgrounded()
        releaseDefaultUeh?.uncaughtException(thread, ex)
    }

    fun prepareDeepLinking() {
        // When the flag is false, no deep-link navigator is prepared and MainActivity is never set
        // as the endpoint.
        if (isDeepLinkingEnabled) {
            middleLayer.prepareDeepLinkNavigator(object : DeepLinkHelper(this@LobbyApplication, middleLayer) {
                override fun getActivityEndpoint(): Class<*> = MainActivity::class.java
            })
        }
    }

    override fun pushService(): Push {
        return middleLayer.push
    }

    @Suppress("DEPRECATION")
    override fun restartApp(activity: Activity) {
        val intent = Intent(this, SplashScreenActivity::class.java)
        val deepLinkIntent = activity.intent
        // Only an intent with this action has its action, data, extras and external-source flag
        // copied; any other intent restarts the splash with just the video extra.
        if (deepLinkIntent.action == "com.bralevo.unified.DEEP_LINK_OPEN") {
            intent.action = deepLinkIntent.action
            intent.data = deepLinkIntent.data
            val extras = deepLinkIntent.extras
            if (extras != null) {
                intent.putExtras(extras)
            }
            intent.putExtra("isExternalDeepLinkSource", deepLinkIntent.isExternalDeepLinkSource())
        }
        // Set on every restart, deep link or not, so a restart never plays the splash video.
        intent.putExtra("playSplashVideoExtra", false)
        activity.startActivity(intent)
    }
}
