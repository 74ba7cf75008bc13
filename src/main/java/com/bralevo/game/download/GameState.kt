package com.bralevo.game.download

import com.bralevo.middle.downloadmanager.DownloadItem

/**
 * The state of a game package on this device.
 */
enum class GameState {
    Non,
    Downloading,
    Paused,
    Downloaded,
    Installing,
    Installed,
    Failed,
    Deleting,
    CheckingUpdate,
    WaitingForUpdate,
    Updating,
    InstallingUpdate;

    companion object {

        /**
         * The game state a download item's state gives. During an update the update states are
         * kept: a running update stays Updating, a finished one becomes InstallingUpdate.
         */
        fun mapFromDownloadState(currentState: GameState, state: DownloadItem.State): GameState =
            if (currentState.isUpdate()) {
                when (state) {
                    DownloadItem.State.Downloaded -> InstallingUpdate
                    DownloadItem.State.Failed, DownloadItem.State.Canceled -> CheckingUpdate
                    DownloadItem.State.Non -> currentState
                    else -> Updating
                }
            } else {
                when (state) {
                    DownloadItem.State.Non, DownloadItem.State.Canceled -> Non
                    DownloadItem.State.InQueue, DownloadItem.State.Downloading -> Downloading
                    DownloadItem.State.Paused -> Paused
                    DownloadItem.State.Downloaded -> Downloaded
                    DownloadItem.State.Failed -> Failed
                }
            }

        fun GameState.isUpdate(): Boolean =
            this == CheckingUpdate || this == WaitingForUpdate || this == Updating || this == InstallingUpdate
    }
}
