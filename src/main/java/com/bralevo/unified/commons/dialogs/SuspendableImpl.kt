package com.bralevo.unified.commons.dialogs

/**
 * The app's one [Suspendable].
 */
object SuspendableImpl : Suspendable
