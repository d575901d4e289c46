package ixdafen.zone.app

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Standard Material 3 Light Color Scheme configured with Chirpy brand colors.
 *
 * ## Design Principles:
 * 1. **Role-based harmony** - Each color role serves a specific purpose and contrasts appropriately
 * 2. **Background neutrality** - Greys provide neutral, balanced foundation for all UI
 * 3. **Error universality** - Red remains distinct to signal danger/errors universally
 *
 * Roles not set here (surface containers, fixed colors) use the Material 3 defaults.
 *
 * @see ChirpyDarkColorScheme for dark theme variant
 */
val ChirpyLightColorScheme: ColorScheme = lightColorScheme(
    // Primary (Blue) - Main brand color for interactive elements
    primary = Color(0xFF1A6EC7),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFD3E4F8),
    onPrimaryContainer = Color(0xFF062244),

    // Secondary (neutral gray)
    secondary = Color(0xFF5A5C5E),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFE8E8EA),
    onSecondaryContainer = Color(0xFF1A1A1A),

    // Tertiary (neutral gray)
    tertiary = Color(0xFF555555),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFF0F0F0),
    onTertiaryContainer = Color(0xFF1A1A1A),

    // Background and surfaces (neutral)
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF111111),
    surface = Color(0xFFF4F4F4),
    onSurface = Color(0xFF111111),
    surfaceVariant = Color(0xFFECECEC),
    onSurfaceVariant = Color(0xFF494949),

    // Outlines
    outline = Color(0xFFD0D0D0),
    outlineVariant = Color(0xFFE0E0E0),

    // Error (Red) - Universally understood as error/destructive
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),

    // Inverse roles
    inverseSurface = Color(0xFF1B1B1E),
    inverseOnSurface = Color(0xFFE6E6E6),
    inversePrimary = Color(0xFF8AB4F8),

    surfaceTint = Color(0xFF1A6EC7),
    scrim = Color(0x73000000),
)
