package ixdafen.zone.app.krillapp.project

// Default item key: none
val projectItemsDefaultKey: (Any?) -> Any? = { null }
