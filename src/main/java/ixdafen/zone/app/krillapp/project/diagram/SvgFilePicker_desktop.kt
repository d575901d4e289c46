/*
 * Shows a blocking Swing open dialog limited to .svg files on the IO dispatcher and reads the
 * chosen file fully into memory. It returns null on cancel, on a selection that is not an existing
 * regular file, or when reading throws.
 */
package ixdafen.zone.app.krillapp.project.diagram

import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pickSvgFile(): SvgFileResult? = withContext(Dispatchers.IO) {
    val chooser = JFileChooser().apply {
        dialogTitle = "Select SVG File"
        fileFilter = FileNameExtensionFilter("SVG Files (*.svg)", "svg")
        // Removes the all-files choice, so the svg filter is the only one offered.
        isAcceptAllFileFilterUsed = false
    }

    val result = chooser.showOpenDialog(null)
    if (result != JFileChooser.APPROVE_OPTION) return@withContext null

    val file = chooser.selectedFile
    if (!file.exists() || !file.isFile) return@withContext null

    try {
        SvgFileResult(
            fileName = file.name,
            content = file.readBytes(),
            size = file.length()
        )
    } catch (e: Exception) {
        null
    }
}
