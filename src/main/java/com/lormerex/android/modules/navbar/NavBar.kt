/*
 * Builds a navigation bar by inflating navbar_layout into this LinearLayout, then fills its left
 * icon, title and right icon from the NavBar XML attributes set where the view is declared. The
 * title can be changed later through setTitleText or the public title view.
 */
package com.lormerex.android.modules.navbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.lormerex.android.utils.Fonts
import com.lormerex.android.utils.Functions
import com.lormerex.creatoravr.R

class NavBar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    val title: TextView

    init {
        inflate(context, R.layout.navbar_layout, this)

        title = findViewById(R.id.title)
        val backButton = findViewById<ImageButton>(R.id.btnLeft)
        val rightButton = findViewById<ImageButton>(R.id.btnRight)

        context.obtainStyledAttributes(
            attrs,
            R.styleable.NavBar
        ).apply {
            // An icon attribute that is not set yields null, which leaves that button without an
            // image.
            backButton.setImageDrawable(getDrawable(R.styleable.NavBar_navLeftIcon))
            title.text = getString(R.styleable.NavBar_navTitle)
            rightButton.setImageDrawable(getDrawable(R.styleable.NavBar_navRightIcon))

            title.typeface = Functions.Base.font(context, Fonts.Bold)
            // The styled attributes must be recycled once read, so every value is taken before
            // this call.
            recycle()
        }
    }

    fun setTitleText(text: String) {
        title.text = text
    }
}
