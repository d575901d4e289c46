package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.runtime.Composable
import ixdafen.zone.app.EmojiText

/**
 * Holds the add-DataPoint label lambda as one shared instance.
 */
object ComposableSingletonsEditCalc {
    // Label content for adding a DataPoint input
    internal val addDataPointLabel: @Composable () -> Unit = {
        EmojiText("＋ Add DataPoint")
    }
}
