package com.bralevo.game.download

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {

    /**
     * Unpacks every entry of [zipFile] under [destination], keeping the entries' folders, and
     * reports the share of entries done, in percent, to [onProgress].
     */
    fun unpackZipObservable(zipFile: File, destination: File, onProgress: ((Int) -> Unit)?) {
        ZipFile(zipFile).use { zip ->
            val entries = zip.entries().toList()
            val rootPath = destination.canonicalPath
            entries.forEachIndexed { index, entry ->
                val target = File(destination, entry.name)
                val targetPath = target.canonicalPath
                if (targetPath != rootPath && !targetPath.startsWith(rootPath + File.separator)) {
                    throw IOException("Zip entry resolves outside the destination folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
                onProgress?.invoke((index + 1) * 100 / entries.size)
            }
        }
    }
}
