package com.bralevo.unified.commons.dialogs

/**
 * How the time-limit dialog is displayed; it travels in the dialog's arguments by name.
 */
enum class DialogType {
    DIALOG
}
