/*
 * Enum whose two constants render as the strings "True" and "False" through toString, not as their
 * constant names.
 */
package com.lormerex.android.utils.types

enum class WebValues {
    JSTrue {
        override fun toString(): String {
            return "True"
        }
    },
    JSFalse {
        override fun toString(): String {
            return "False"
        }
    }
}
