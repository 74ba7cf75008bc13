package com.bralevo.unified.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A header or filter button: text with the style's image beside it (applyButtonStyle loads it),
 * selected while its choice is on.
 */
class CustomButtonWithImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    /** Whether the button's choice is on: a tap on a selected button turns it off. */
    var isSelectedToggle: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    /** A button without a description is announced by its text. */
    fun setDescriptionToButton() {
        if (contentDescription.isNullOrBlank()) contentDescription = text
    }
}
