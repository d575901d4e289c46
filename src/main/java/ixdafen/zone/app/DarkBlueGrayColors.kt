package ixdafen.zone.app

import androidx.compose.ui.graphics.Color

/**
 * Gray text color palette for dark themes.
 */
object DarkBlueGrayColors {

    /**
     * Exact color #E0E0E0
     * Primary text for headings and important information.
     */
    val TextPrimary = Color(0xFFE0E0E0)

    /**
     * Exact color #B0B0B0
     * Body text, descriptions, secondary information.
     */
    val TextSecondary = Color(0xFFB0B0B0)

    /**
     * Exact color #808080
     * Labels, metadata, supporting information.
     */
    val TextTertiary = Color(0xFF808080)

}
