package com.bralevo.native_updater

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import java.io.File

/**
 * Hands a downloaded package to the system installer through a package installer session; the
 * system asks the user to confirm.
 */
object NativeUpdater {

    private const val ACTION_INSTALL_STATUS = "com.bralevo.native_updater.INSTALL_STATUS"

    fun installApk(apkFile: File, context: Context) = install(apkFile, context)

    fun installApplication(application: File, context: Context) = install(application, context)

    private fun install(file: File, context: Context) {
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(sessionId).use { session ->
            file.inputStream().use { input ->
                session.openWrite(file.name, 0, file.length()).use { output ->
                    input.copyTo(output)
                    session.fsync(output)
                }
            }
            val status = PendingIntent.getBroadcast(
                context, sessionId, Intent(ACTION_INSTALL_STATUS).setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            session.commit(status.intentSender)
        }
    }
}
