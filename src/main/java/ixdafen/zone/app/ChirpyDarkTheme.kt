package ixdafen.zone.app

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Dark Theme variant of the Chirpy color scheme.
 *
 * ## Design Principles:
 * 1. **Inverted neutrals** - Light text on dark backgrounds
 * 2. **Preserved role hierarchy** - primary, secondary, tertiary still contrast correctly
 * 3. **Error remains red** - Universally understood as error/destructive
 *
 * Roles not set here (surface containers, fixed colors) use the Material 3 defaults.
 */
val ChirpyDarkColorScheme: ColorScheme = darkColorScheme(
    // Primary (Blue) - works on dark backgrounds
    primary = Color(0xFF8AB4F8),
    onPrimary = Color(0xFF0B1320),
    primaryContainer = Color(0xFF526C96),
    onPrimaryContainer = Color(0xFFE6F0FF),

    // Secondary (neutral gray)
    secondary = Color(0xFF868686),
    onSecondary = Color(0xFF101010),
    secondaryContainer = Color(0xFF2E2F31),
    onSecondaryContainer = Color(0xFFE0E0E0),

    // Tertiary (neutral gray)
    tertiary = Color(0xFFA7A7A7),
    onTertiary = Color(0xFF111111),
    tertiaryContainer = Color(0xFF292929),
    onTertiaryContainer = Color(0xFFE0E0E0),

    // Background and surfaces (dark neutrals)
    background = Color(0xFF1B1B1E),
    onBackground = Color(0xFFAFB0B1),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFAFB0B1),
    surfaceVariant = Color(0xFF2C2D2D),
    onSurfaceVariant = Color(0xFFA7A7A7),

    // Outlines
    outline = Color(0xFF2C2D2D),
    outlineVariant = Color(0xFF353535),

    // Error (Red) - universally understood
    error = Color(0xFFCD0202),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFF561C08),
    onErrorContainer = Color(0xFFD8D4D4),

    // Inverse roles
    inverseSurface = Color(0xFFE6E6E6),
    inverseOnSurface = Color(0xFF1B1B1E),
    inversePrimary = Color(0xFF8AB4F8),

    surfaceTint = Color(0xFF8AB4F8),
    scrim = Color(0xFF444546),
)
