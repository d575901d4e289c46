package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.runtime.MutableState

// Helpers that read and write the camera feed snapshot state used by the overlay.

private fun readCameraFeedSnapshot(snapshot: MutableState<ByteArray?>): ByteArray? = snapshot.value
/**
 * Passing null clears the snapshot; Compose readers of this state recompose.
 */
private fun writeCameraFeedSnapshot(snapshot: MutableState<ByteArray?>, bytes: ByteArray?) { snapshot.value = bytes }
