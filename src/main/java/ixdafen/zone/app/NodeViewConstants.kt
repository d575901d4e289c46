/*
 * Gathers sizes, label styling, z-ordering and menu animation values for node views, most taken
 * from CommonLayout so nodes match shared layout values.
 */
package ixdafen.zone.app

import androidx.compose.ui.unit.sp

object NodeViewConstants {
    // Size constants
    val NODE_SIZE_DP = CommonLayout.NODE_SIZE
    val NODE_IMAGE_SIZE_DP = CommonLayout.NODE_IMAGE_SIZE

    // Text constants
    const val NODE_LABEL_MAX_LENGTH = 12

    // UI layout constants
    val NODE_LABEL_Y_OFFSET = CommonLayout.NODE_LABEL_Y_OFFSET
    /**
     * Alpha values run from 0 for fully transparent to 1 for opaque.
     */
    const val NODE_LABEL_BACKGROUND_ALPHA = 0.7f
    val NODE_LABEL_CORNER_SHAPE = CommonLayout.CORNER_RADIUS_MEDIUM
    val NODE_LABEL_HORIZONTAL_PADDING = CommonLayout.PADDING_SMALL
    val NODE_LABEL_VERTICAL_PADDING = CommonLayout.CHIP_VERTICAL_PADDING
    val NODE_LABEL_FONT_SIZE = 12.sp
    const val NODE_LABEL_TEXT_ALPHA = 0.8f
    /**
     * The higher z index draws a selected node's image over unselected neighbours that overlap it.
     */
    const val NODE_IMAGE_SELECTED_Z_INDEX = 1f
    const val NODE_IMAGE_UNSELECTED_Z_INDEX = 0f

    // Menu layout constants
    val NODE_MENU_ITEM_SPACING = CommonLayout.SPACING_SMALL
    val NODE_MENU_FIRST_ITEM_SPACER = CommonLayout.NODE_MENU_FIRST_ITEM_SPACER
    /**
     * Menu animations last 300 milliseconds.
     */
    const val NODE_MENU_ANIMATION_DURATION_MS = 300
    val NODE_MENU_RING_RADIUS = CommonLayout.NODE_MENU_RING_RADIUS
}
