/*
 * Watches device connectivity through a connectivity-change broadcast and turns each real change
 * into a call to the subclass hooks onConnectionEvent or onNoConnectionEvent. The receiver writes
 * isConnected, whose setter emits into networkFlow, and onResume collects that flow on the UI
 * scope. onPause cancels that collection and unregisters the receiver, so each onPause needs a
 * preceding onResume. The fragment manager kept between the two drives every Lobby dialog helper;
 * while it is null, the helpers skip the dialog call.
 */
package com.bralevo.middle.reconnection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.Lobby
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

abstract class BaseReconnectionManager(
    val context: Context,
    private val lobby: Lobby,
    val network: Network,
    val userService: UserService,
    val middleLayer: MiddleLayer
) : ReconnectionManager {

    private val connectivityIntentFilter = IntentFilter().apply {
        addAction("android.net.conn.CONNECTIVITY_CHANGE")
    }

    /**
     * Collection job started in onResume and cancelled in onPause.
     */
    private var networkJob: Job? = null

    /**
     * Set in onResume and cleared in onPause; null makes every dialog helper skip its Lobby call.
     */
    private var fragmentManagerV4: FragmentManager? = null

    /**
     * Has no replay buffer, so a collector started in onResume does not see changes made before
     * it.
     */
    val networkFlow = MutableSharedFlow<Boolean>()

    var listener: ReconnectionManager.ReconnectionListener? = null

    /**
     * Устанавливаем состояние соединения
     */
    var isConnected = true
        set(value) {
            // Only a flip emits: starting at true, a broadcast that reports a connection emits
            // nothing, and a later loss emits false.
            if (field != value) {
                field = value
                networkFlow.onNext(value)
            }
        }

    abstract fun onConnectionEvent()

    abstract fun onNoConnectionEvent()

    private val connectionBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Connectivity is read fresh from the context rather than from the intent.
            isConnected = AndroidUtils.hasConnection(context)
        }
    }

    fun hideCannotConnectDialog() {
        fragmentManagerV4?.run {
            lobby.hideCannotConnectDialog(this)
        }
    }

    fun hideFingerprintDialog() {
        fragmentManagerV4?.run {
            lobby.hideFingerprintDialog(this)
        }
    }

    override fun hideLoaderDialog() {
        fragmentManagerV4?.run {
            lobby.hideLoadDialog(this)
        }
    }

    fun hideNoConnectionDialog() {
        fragmentManagerV4?.run {
            lobby.hideNoConnectionDialog(this)
        }
    }

    fun isNoConnectionDialogVisible(): Boolean {
        // Reports false while paused.
        return fragmentManagerV4?.run {
            lobby.isNoConnectionDialogVisible(this)
        } ?: false
    }

    override fun onPause() {
        fragmentManagerV4 = null
        listener = null
        networkJob.cancelSafely()
        // Unregistering a receiver that was never registered throws, so this requires a matching
        // onResume.
        context.unregisterReceiver(connectionBroadcastReceiver)
    }

    override fun onResume(fragmentManager: FragmentManager, reconnectionListener: ReconnectionManager.ReconnectionListener) {
        this.fragmentManagerV4 = fragmentManager
        // distinctUntilChanged drops repeats again, and flowOn moves only the upstream to IO while
        // the hooks run in uiScopeNonCancelable. The catch sits after onEach, so an exception from
        // a hook is logged and ends collection until the next onResume.
        networkJob = networkFlow
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
            .onEach { isConnected ->
                if (isConnected) {
                    onConnectionEvent()
                } else {
                    onNoConnectionEvent()
                }
            }.onCompletion {
            }.catch { error ->
                Logger.e(error)
            }.launchIn(uiScopeNonCancelable)
        this.listener = reconnectionListener
        context.registerReceiver(connectionBroadcastReceiver, connectivityIntentFilter)
    }

    fun showCannotConnectDialog(vararg actions: ReconnectionManager.DialogAction) {
        // The analytics event is sent even when no dialog can be shown.
        middleLayer.analytics.sendEvent(Events.just("reconnection_error"))
        fragmentManagerV4?.run {
            lobby.showCannotConnectDialog(this, *actions)
        }
    }

    override fun showLoaderDialog(isCancelable: Boolean) {
        fragmentManagerV4?.run {
            lobby.showLoadDialog(this, isCancelable = isCancelable)
        }
    }

    fun showNoConnectionDialog(vararg actions: ReconnectionManager.DialogAction) {
        fragmentManagerV4?.run {
            lobby.showNoConnectionDialog(this, *actions)
        }
    }

    /**
     * Reuses the load dialog with the default cancelable setting of showLoadDialog.
     */
    fun showReconnectionDialog() {
        fragmentManagerV4?.run {
            lobby.showLoadDialog(this)
        }
    }

    companion object {

        const val TAG = "BaseReconnectionManager"
    }
}
