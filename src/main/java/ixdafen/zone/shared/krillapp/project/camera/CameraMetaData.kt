package ixdafen.zone.shared.krillapp.project.camera

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** A camera on the hub: frame size ("1280x720"), frames a second, rotation in degrees. */
@Serializable
data class CameraMetaData(
    override val name: String = "",
    val resolution: String = "1280x720",
    val framerate: Int = 15,
    val rotation: Int = 0,
    val streamPort: Int = 8443,
    val enabled: Boolean = false,
) : NodeMetaData
