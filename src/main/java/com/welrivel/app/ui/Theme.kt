/*
 * Builds light and dark Material 3 color schemes from a navy and amber palette, and wraps content
 * in MaterialTheme with whichever scheme matches the system dark-mode setting.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Navy + amber palette.
private val Navy = Color(0xFF0B1F33)
/**
 * Amber is the dark scheme's primary, while Navy is the light scheme's primary and the dark
 * scheme's onSecondary.
 */
private val Amber = Color(0xFFFFB703)
private val Paper = Color(0xFFF7F8FA)
private val Ink = Color(0xFF111820)

/**
 * Roles not passed here keep the lightColorScheme defaults, so only these colors differ from stock
 * Material 3.
 */
private val LightScheme = lightColorScheme(
    primary = Navy,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDDE6F1),
    onPrimaryContainer = Navy,
    secondary = Color(0xFF8A5A00),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE7B3),
    onSecondaryContainer = Color(0xFF3B2A00),
    background = Paper,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = Color(0xFFEDF0F4),
    onSurfaceVariant = Color(0xFF44505C),
    error = Color(0xFFB3261E),
    outline = Color(0xFF8E9AA6)
)

/**
 * Swaps the accent: amber becomes primary, and navy-based tones fill the secondary roles.
 */
private val DarkScheme = darkColorScheme(
    primary = Amber,
    onPrimary = Color(0xFF241A00),
    primaryContainer = Color(0xFF5C4400),
    onPrimaryContainer = Color(0xFFFFE7B3),
    secondary = Color(0xFFB8C8DA),
    onSecondary = Navy,
    secondaryContainer = Color(0xFF22384F),
    onSecondaryContainer = Color(0xFFD6E3F2),
    background = Color(0xFF0A121B),
    onBackground = Color(0xFFE4E9EF),
    surface = Color(0xFF111C27),
    onSurface = Color(0xFFE4E9EF),
    surfaceVariant = Color(0xFF1C2936),
    onSurfaceVariant = Color(0xFFB3BEC9),
    error = Color(0xFFFFB4AB),
    outline = Color(0xFF6C7A88)
)

@Composable
fun WelriVelTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read on every composition, so a system theme change switches schemes.
    val scheme = if (isSystemInDarkTheme()) DarkScheme else LightScheme
    MaterialTheme(colorScheme = scheme, content = content)
}
