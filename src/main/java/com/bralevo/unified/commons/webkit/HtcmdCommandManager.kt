/*
 * Sends each Htcmd to the handlers registered under its action name, and runs those handlers in a
 * UI coroutine scope. Handlers are kept in per-action lists, in the order they were registered.
 * While appInBackground is true, handleCommand stores commands in a queue instead of sending them.
 * processPendingCommands replays that queue through handleCommand.
 */
package com.bralevo.unified.commons.webkit

import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.getNewUiScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.LinkedList

class HtcmdCommandManager {
    companion object {
        private val TAG = HtcmdCommandManager::class.java.simpleName
    }

    var appInBackground = false

    private val uiScope: CoroutineScope = getNewUiScope()
    /**
     * A FIFO queue, so replayed commands keep the order in which they arrived.
     */
    private val pendingCommands = LinkedList<Htcmd>()
    private val commandHandlers: MutableMap<String, MutableList<HtcmdCommandHandler>> = hashMapOf()

    @Synchronized
    fun registerCommandHandler(commandName: String, callback: HtcmdCommandHandler) {
        Logger.derror(TAG, "registerCommandHandler $commandName")
        var actionCallbacks = commandHandlers[commandName]
        if (actionCallbacks == null) {
            actionCallbacks = mutableListOf()
            commandHandlers[commandName] = actionCallbacks
        }
        // Duplicates are not checked, so a handler registered twice under one action runs twice
        // for each command.
        actionCallbacks.add(callback)
    }

    fun unregisterCommandHandler(commandHandler: HtcmdCommandHandler?) {
        // remove drops only the first occurrence in each action's list, so a handler registered
        // twice under one name still runs once.
        for (commandName in commandHandlers.keys) {
            val handlers = commandHandlers[commandName]!!
            if (handlers.contains(commandHandler)) {
                handlers.remove(commandHandler)
            }
        }
    }

    @Synchronized
    fun handleCommand(command: Htcmd) {
        Logger.derror(TAG, "handleCommand $command")
        // Commands received while the app is in background are queued until processPendingCommands()
        if (appInBackground) {
            pendingCommands.add(command)
            return
        }

        val handlers = commandHandlers[command.action]
        handlers?.let {
            // Handlers run later in uiScope, not inside this synchronized call, one after another
            // in registration order; a command whose action has no list is dropped, not queued.
            uiScope.launch { it.forEach { handler -> handler.onCommand(command) } }
        }
    }

    fun clearAllHandlers() {
        // Only the lists are emptied and their keys stay, so a later registration adds to the
        // existing list.
        for (commandName in commandHandlers.keys) {
            commandHandlers[commandName]?.clear()
        }
    }

    @Synchronized
    fun processPendingCommands() {
        // handleCommand queues a command again while appInBackground is true, so this replays the
        // commands only once the flag is false.
        while (pendingCommands.isNotEmpty()) {
            val command = pendingCommands.poll()
            handleCommand(command)
        }
    }
}
