/*
 * Builds the app's Material 3 theme from a green-on-near-black dark color scheme, a light scheme
 * and a typography set in which every defined style uses the monospace family. AdhdoTheme picks
 * one of the two schemes from its darkTheme flag and passes it, with the typography, to
 * MaterialTheme, which supplies them to every composable inside content.
 */
package com.syvavan.adhdo.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * CRT-палитра: зелёный акцент на почти чёрном фоне.
 */

// --- core CRT token'ы ---
private val CrtGreen = Color(0xFF33FF66)        // primary
private val CrtGreenDim = Color(0xFF1A8A35)     // primaryContainer
private val BgDark = Color(0xFF0A0A0A)          // background
private val BgCard = Color(0xFF141414)          // surface
private val FgPrimary = Color(0xFFE7E7E7)       // onSurface
private val FgDim = Color(0xFF8A8A8A)           // onSurfaceVariant
private val Warn = Color(0xFFE6A532)
private val Err = Color(0xFFE35A5A)             // error

/**
 * Roles not listed here, such as tertiary, keep the defaults of darkColorScheme. onPrimary and
 * onError reuse the background color, so text drawn on green or red fills stays near-black.
 */
private val DarkScheme: ColorScheme = darkColorScheme(
    primary = CrtGreen,
    onPrimary = BgDark,
    primaryContainer = CrtGreenDim,
    onPrimaryContainer = FgPrimary,
    secondary = FgPrimary,
    onSecondary = BgDark,
    background = BgDark,
    onBackground = FgPrimary,
    surface = BgCard,
    onSurface = FgPrimary,
    surfaceVariant = BgCard,
    onSurfaceVariant = FgDim,
    error = Err,
    onError = BgDark,
)

// Светлая схема на случай светлой темы.
private val LightScheme: ColorScheme = lightColorScheme(
    primary = CrtGreenDim,
    onPrimary = Color.White,
    background = Color(0xFFF7F7F7),              // #F7F7F7
    onBackground = Color(0xFF111111),            // #111111
    surface = Color(0xFFFFFFFF),                 // #FFFFFF
    onSurface = Color(0xFF111111),               // #111111
    surfaceVariant = Color(0xFFEAEAEA),          // #EAEAEA
    onSurfaceVariant = Color(0xFF333333),        // #333333
    error = Err,
)

// Только моноширинный шрифт.
private val MonoTypography = Typography(
    titleLarge = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace),
    titleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Monospace,
    ),
    bodyMedium = TextStyle(fontSize = 14.sp, fontFamily = FontFamily.Monospace),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace),
)

/**
 * The default is OR-ed with true, so it evaluates to true whatever the system setting is; the
 * light scheme is used only when a caller passes darkTheme = false explicitly.
 */
@Composable
fun AdhdoTheme(
    // Системная тема читается, но по умолчанию всегда тёмная.
    darkTheme: Boolean = isSystemInDarkTheme() || true,
    content: @Composable () -> Unit,
) {
    // Styles that MonoTypography does not set, such as headlineLarge or labelSmall, fall back to
    // the Typography defaults and so are not monospace.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkScheme else LightScheme,
        typography = MonoTypography,
        content = content,
    )
}
