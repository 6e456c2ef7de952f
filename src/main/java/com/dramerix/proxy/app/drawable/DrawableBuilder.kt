/*
 * A fluent builder: each setter returns the builder, and build turns the stored orientation,
 * colors and radius into a GradientDrawable.
 */
package com.dramerix.proxy.app.drawable

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/** Builds a rounded gradient drawable. */
class DrawableBuilder {
    private var cornerRadius = 0f
    private var orientation = GradientDrawable.Orientation.LEFT_RIGHT
    private var colors = intArrayOf()

    fun setCornerRadius(radius: Float) = apply { cornerRadius = radius }

    /** angle in degrees, a multiple of 45 as in a gradient's android:angle: 0 runs left to right. */
    fun setGradientColors(angle: Int, startColor: String, endColor: String) = apply {
        // Orientation lists its eight values in 45° steps from TOP_BOTTOM, and floorMod wraps the
        // index into 0..7. For example, 0 gives 6 (LEFT_RIGHT), 90 gives 4 (BOTTOM_TOP), and 315
        // gives -1, which wraps to 7 (TL_BR).
        orientation = GradientDrawable.Orientation.values()[Math.floorMod(6 - angle / 45, 8)]
        // parseColor throws IllegalArgumentException on a color string it cannot parse.
        colors = intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
    }

    fun build() = GradientDrawable(orientation, colors).also { it.cornerRadius = cornerRadius }
}
