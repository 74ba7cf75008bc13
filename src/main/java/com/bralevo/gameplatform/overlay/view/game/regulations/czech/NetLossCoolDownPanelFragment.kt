package com.bralevo.gameplatform.overlay.view.game.regulations.czech

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N

/**
 * The Czech regulator's net-loss cool-down panel: over the screen, in the container it is given, it
 * tells the player they can't play until their cool-down period is over.
 */
class NetLossCoolDownPanelFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.panel_net_loss_cool_down, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.text_message).text = I18N["NET_LOSS_COOL_DOWN_MESSAGE"]
    }

    companion object {
        private const val TAG = "NetLossCoolDownPanelFragment"

        fun show(@IdRes containerId: Int, fragmentManager: FragmentManager) {
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                fragmentManager.beginTransaction()
                    .replace(containerId, NetLossCoolDownPanelFragment(), TAG)
                    .commitAllowingStateLoss()
            }
        }
    }
}
