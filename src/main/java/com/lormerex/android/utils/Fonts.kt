/*
 * Names ten font weight and style variants as plain enum constants.
 */
package com.lormerex.android.utils

enum class Fonts {
    Light,
    Black,
    BoldItalic,
    Bold,
    ExtraLight,
    Italic,
    LightItalic,
    Regular,
    SemiBoldItalic,
    SemiBold
}
