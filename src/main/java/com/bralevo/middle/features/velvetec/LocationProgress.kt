/*
 * Marks the check Complete and shows the location progress dialog for lastActivity, both in the
 * given context, and swallows any throwable from either step.
 */
package com.bralevo.middle.features.velvetec

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun VelveTecHelper.runLocationProgress(context: CoroutineContext) {
  try {
    withContext(context) {
      velveTecCheckState.tryEmit(VelveTecHelper.VelveTecCheckState.Complete)
      showLocationProgressDialog("", lastActivity)
    }
  } catch (e: Throwable) {
    // failures are ignored here
  }
}
