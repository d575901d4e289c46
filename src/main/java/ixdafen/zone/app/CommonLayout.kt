/*
 * Holds plain dp vals that composables read directly; several share a value under different names
 * (PADDING_HORIZONTAL_CHIP and CHIP_HORIZONTAL_PADDING are both 8.dp, PIN_DOT_BORDER and
 * BORDER_THIN both 1.dp), so changing one does not change its twin.
 */
package ixdafen.zone.app

import androidx.compose.ui.unit.dp

/**
 * The spacing, size and shape constants that every screen reads, kept in one place so the canvas,
 * the chips and the editors share one rhythm.
 */
object CommonLayout {
    // Padding
    val PADDING_EXTRA_SMALL = 4.dp
    val PADDING_SMALL = 8.dp
    val PADDING_MEDIUM = 12.dp
    /**
     * ScreenContainer pads its whole column with this, and ClientScreen pads the avatar corner and
     * the node menu card with it.
     */
    val PADDING_LARGE = 16.dp
    val PADDING_EXTRA_LARGE = 24.dp
    /**
     * Equal to PADDING_LARGE but a separate value, so the two can drift apart.
     */
    val PADDING_PAGE = 16.dp
    val PADDING_MOBILE_TOP = 32.dp
    val PADDING_START_NESTED = 24.dp
    val PADDING_TOP_TIGHT = 2.dp
    val PADDING_HORIZONTAL_EXTRA_TIGHT = 2.dp
    val PADDING_HORIZONTAL_CHIP = 8.dp
    val PADDING_VERTICAL_CHIP = 4.dp
    val PADDING_FORM_SMALL = 8.dp
    val PADDING_FORM_MEDIUM = 16.dp
    val PADDING_FORM_LARGE = 24.dp

    // Spacing between items
    val SPACING_SMALL = 8.dp
    val SPACING_MEDIUM = 12.dp
    val SPACING_LARGE = 16.dp
    val SPACING_SERVER_LIST = 6.dp

    // Corners and elevation
    val CORNER_RADIUS_SMALL = 8.dp
    val CORNER_RADIUS_MEDIUM = 12.dp
    val CORNER_RADIUS_LARGE = 16.dp
    val CORNER_RADIUS_EXTRA_LARGE = 24.dp
    /**
     * Same 12.dp as CORNER_RADIUS_MEDIUM; CORNER_EXTRA_LARGE likewise matches
     * CORNER_RADIUS_EXTRA_LARGE.
     */
    val CORNER_MEDIUM = 12.dp
    val CORNER_EXTRA_LARGE = 24.dp
    val ELEVATION_SMALL = 2.dp
    val ELEVATION_MEDIUM = 4.dp
    val ELEVATION_LARGE = 8.dp
    val CARD_ELEVATION = 2.dp

    // Icons
    val ICON_SIZE_SMALL = 16.dp
    val ICON_SIZE_MEDIUM = 24.dp
    val ICON_SIZE_STANDARD = 32.dp
    val ICON_SIZE_LARGE = 48.dp
    val GATE_ICON_SIZE = 32.dp

    // The node canvas
    val NODE_SIZE = 64.dp
    /**
     * Smaller than NODE_SIZE by 16.dp, which is 8.dp per side.
     */
    val NODE_IMAGE_SIZE = 48.dp
    val NODE_LABEL_Y_OFFSET = 36.dp
    val NODE_MENU_FIRST_ITEM_SPACER = 16.dp
    val NODE_MENU_RING_RADIUS = 120.dp
    val CLIENT_CANVAS_WIDTH = 1200.dp
    val TRIANGLE_SIZE = 8.dp

    // GPIO pin dots
    val PIN_DOT_SIZE_SMALL = 10.dp
    val PIN_DOT_SIZE_MEDIUM = 16.dp
    val PIN_DOT_SIZE_LARGE = 24.dp
    val PIN_DOT_BORDER = 1.dp

    // Forms and chips
    val BORDER_THIN = 1.dp
    val STROKE_WIDTH_THIN = 1.dp
    val OFFSET_HIGHLIGHT = 2.dp
    val BUTTON_HEIGHT_STANDARD = 40.dp
    val CHIP_HORIZONTAL_PADDING = 8.dp
    val CHIP_VERTICAL_PADDING = 4.dp
    val DELETE_DIALOG_HEIGHT = 280.dp
    val INPUT_MIN_HEIGHT = 48.dp
    val NUMBER_FORM_WIDTH = 200.dp
    val PROGRESS_INDICATOR_SIZE = 48.dp
    val SERVER_FIELD_WIDTH = 220.dp
    /**
     * ClientScreen also uses this as the width of the first-start speech bubble, so changing it
     * resizes that bubble.
     */
    val SERVER_FORM_MAX_WIDTH = 480.dp
    val CODE_EDITOR_HEIGHT = 200.dp
    val CRON_FIELD_WIDTH = 80.dp
    val CRON_DATETIME_FIELD_WIDTH = 72.dp
}
