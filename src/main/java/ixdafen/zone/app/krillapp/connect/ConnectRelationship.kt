package ixdafen.zone.app.krillapp.connect

/** How the current node is connected to the selected node. */
internal enum class ConnectRelationship {
    /** The selected node runs whenever the current node finishes. */
    RUN_AFTER,

    /** The current node runs whenever the selected node finishes. */
    OBSERVE,

    /** The selected node becomes an input of the current node without triggering it. */
    AS_INPUT,
}
