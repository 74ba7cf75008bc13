package com.bralevo.unified

import androidx.fragment.app.Fragment

/**
 * The lobby's messages held back while a login page covered this screen are shown once it is on
 * top again, as when the lobby resumes.
 */
fun Fragment.checkOnResumeDialogsSuspended() {
    val host = activity
    if (host is LobbyActivity) {
        (host.application as LobbyApplication).middleLayer.lobby.commonDialogs.onLobbyResume(host)
    }
}
