/*
 * A fixed-size square image view, laid out for a LinearLayout of port icons.
 */
package com.taltator.flitrack.vts.widgets

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView

/** One port's icon in a dashboard row, small enough that four fit beside each other. */
class PortIconView(context: Context) : AppCompatImageView(context) {
    init {
        // 24 dp in pixels: at density 2.0 this is 48 px, with any fraction truncated.
        val size = (24 * resources.displayMetrics.density).toInt()
        layoutParams = LinearLayout.LayoutParams(size, size)
    }
}
