package ixdafen.zone.app.krillapp.project

// Default item content type: none
val projectItemsDefaultContentType: (Any?) -> Any? = { null }
