package com.bralevo.unified

/**
 * Marks the activity that shows the lobby: messages meant for the lobby wait until such an
 * activity resumes (CommonDialogsImpl.showMessageInLobby / onLobbyResume).
 */
interface LobbyActivity
