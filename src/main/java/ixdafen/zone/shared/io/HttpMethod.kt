package ixdafen.zone.shared.io

/** The HTTP methods a webhook may use. */
enum class HttpMethod { GET, POST, PUT, DELETE, PATCH }
