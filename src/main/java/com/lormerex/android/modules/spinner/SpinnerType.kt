/*
 * Lists the three overlay layouts that SpinnerView.show can switch between.
 */
package com.lormerex.android.modules.spinner

enum class SpinnerType {
    TNormal,
    TWithLogo,
    TWithText
}
