package ixdafen.zone.shared

/** The kinds of device the app runs on. Walkthrough flows list the platforms they suit. */
enum class Platform { DESKTOP, ANDROID, IOS, WASM }

/** The platform of this build: the JVM desktop app. */
fun getPlatform(): Platform = Platform.DESKTOP

/** [getPlatform] as a value (its JVM getter is renamed, as getPlatform already has the name). */
@get:JvmName("platformValue")
val platform: Platform = getPlatform()

/** Phones and tablets: layouts there take the full width and leave room for the status bar. */
fun isMobile(): Boolean = platform == Platform.ANDROID || platform == Platform.IOS

/** A mouse is at hand everywhere but on phones and tablets. */
val supportsRightClick: Boolean = !isMobile()

/** Facts about the running program that its parts share. */
object SystemInfo {
    /** True in a hub server process, false in the client app. */
    var server: Boolean = false
}
