/*
 * Base for swipe callbacks; subclasses override onRightClicked, which does nothing by default.
 */
package com.lormerex.android.Room

abstract class SwipeControllerActions {
    open fun onRightClicked(position: Int) {}
}
