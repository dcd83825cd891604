/*
 * Tags for log calls; each constant's toString gives the tag text.
 */
package com.lormerex.android.utils

enum class LogCode
{
    APPRW
    {
        override fun toString(): String
        {
            return "APPRW"
        }
    }
}
