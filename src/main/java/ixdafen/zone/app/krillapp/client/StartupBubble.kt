package ixdafen.zone.app.krillapp.client

/**
 * Which startup bubble to show.
 */
internal enum class StartupBubble {
    TOS,        // Terms of Service
    PinEntry,   // PIN entry
    Searching,  // Searching
    None,       // No bubble needed
}
