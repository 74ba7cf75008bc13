package com.bralevo.unified.utils.extentions

import android.content.Context
import android.graphics.Color
import android.text.BidiFormatter
import android.util.TypedValue
import com.bralevo.middle.model.config.lobby.style.Alignment
import com.bralevo.middle.model.config.lobby.style.ButtonStyle
import com.bralevo.unified.R

/**
 * The CSS that shows the message in a web view as the label style shows text: color, size (dp,
 * times the app's text size coefficient), font, bold, alignment, capitals, underline, link color,
 * and right to left when the message is.
 */
fun Context.convertLabelStyleToCss(style: ButtonStyle, message: String): String {
    val coefficient = TypedValue().also { resources.getValue(R.dimen.text_size_coefficient, it, true) }.float
    val body = listOfNotNull(
        style.textColor?.let { "color: ${cssColor(it)}" },
        style.font?.textSize?.takeIf { it > 0 }?.let { "font-size: ${it * coefficient}px" },
        style.font?.fontName?.takeIf { it.isNotBlank() }?.let {
            "font-family: " + if (it.startsWith("system", true)) "sans-serif" else "'$it', sans-serif"
        },
        if (style.isTextBold == true || style.font?.isTextBold == true) "font-weight: bold" else null,
        style.textAlignment?.let { "text-align: ${if (it == Alignment.left || it == Alignment.right) it.name else "center"}" },
        if (style.isTextAllCaps == true) "text-transform: uppercase" else null,
        if (style.isTextUnderline == true) "text-decoration: underline" else null,
        if (BidiFormatter.getInstance().isRtl(message)) "direction: rtl" else null,
    )
    return "body { ${body.joinToString("; ")} }" + (style.labelLinkColor?.let { " a { color: ${cssColor(it)} }" } ?: "")
}

private fun cssColor(color: String): String = parseColor(color).let {
    "rgba(${Color.red(it)}, ${Color.green(it)}, ${Color.blue(it)}, ${Color.alpha(it) / 255F})"
}
