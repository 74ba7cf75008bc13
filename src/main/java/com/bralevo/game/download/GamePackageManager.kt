package com.bralevo.game.download

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Installs downloaded game packages: each zip is unpacked beside itself, then deleted.
 */
class GamePackageManager(private val context: Context) {

    @Throws(IOException::class)
    fun installGamePackage(files: List<File>) {
        files.filter { it.extension.equals("zip", true) }.forEach { zip ->
            ZipUtils.unpackZipObservable(zip, zip.parentFile!!, null)
            zip.delete()
        }
    }
}
