package com.bralevo.unified.commons.dialogs

/**
 * Something that can hold back the dialogs and messages shown to the player; its callers name no
 * members yet.
 */
interface Suspendable
