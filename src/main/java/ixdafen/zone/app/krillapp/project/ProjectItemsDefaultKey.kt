package ixdafen.zone.app.krillapp.project

// Default item content type: none
val projectItemsDefaultKey: (Any?) -> Any? = { null }
