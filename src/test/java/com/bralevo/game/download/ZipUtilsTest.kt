package com.bralevo.game.download

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ZipUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aZipUnpacksWithItsFolders() {
        val zip = folder.newFile("pdfjs.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("pdfjs/web/"))
            out.putNextEntry(ZipEntry("pdfjs/web/viewer.html"))
            out.write("<html/>".toByteArray())
            out.putNextEntry(ZipEntry("pdfjs/build/pdf.js"))
            out.write("pdf()".toByteArray())
        }
        val progress = mutableListOf<Int>()

        ZipUtils.unpackZipObservable(zip, File(folder.root, "utils"), progress::add)

        assertEquals("<html/>", File(folder.root, "utils/pdfjs/web/viewer.html").readText())
        assertEquals("pdf()", File(folder.root, "utils/pdfjs/build/pdf.js").readText())
        assertEquals(listOf(33, 66, 100), progress)
    }
}
