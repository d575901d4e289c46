package ixdafen.zone.app

/** How a node is drawn: as a row chip, as a read-only face, or as its editor. */
enum class ViewMode { ROW, VIEW, EDIT }
