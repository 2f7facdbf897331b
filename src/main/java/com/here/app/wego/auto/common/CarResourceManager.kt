/*
 * Builds Android Auto colours and icons from app resources. Colour ids are resolved into CarColor
 * values, and multi-part icons are made by drawing drawables left to right onto one ARGB bitmap,
 * which is wrapped as a CarIcon with an optional tint. Transport-mode and category icons are found
 * by building a drawable name from the input strings and resolving it through getDrawableIdByName,
 * so an unmatched name gives id 0. The only state is two constants used to scale lane arrows.
 */
package com.here.app.wego.auto.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.car.app.CarContext
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.here.app.wego.R
import java.util.Locale

/**
 * Manager used here to handle all car resources.
 */
object CarResourceManager {

    /**
     * Drawable count from which every piece is scaled down and shifted one slot to the right when
     * an icon is composed.
     */
    private const val LANE_ARROW_ZOOM_THRESHOLD = 7
    /**
     * Scale applied to each piece's width and height once the count reaches the threshold, e.g. a
     * 40 by 50 arrow becomes 32 by 40.
     */
    private const val LANE_ARROW_ZOOM_FACTOR = 0.8

    fun getCarColorManeuvers(context: Context): CarColor {
        return getCarColor(context, R.color.on_surface)
    }

    fun getCarColorBlue(context: Context): CarColor {
        return getCarColor(context, R.color.blue_strong)
    }

    /**
     * Provides a [CarColor] from a native color. [color] should be one of the
     * [R.color] ids.
     * @param color An integer representing a color
     * @return A CarColor
     */
    private fun getCarColor(context: Context, color: Int): CarColor {
        // ContextCompat.getColor resolves the colour id against context; the same value serves as
        // light and dark variant.
        val colorAsInt: Int = ContextCompat.getColor(context, color)
        return CarColor.createCustom(colorAsInt, colorAsInt)
    }

    /**
     * Provides a [CarIcon] from native [Drawable]s drawn side by side.
     * @param drawables List of drawables to be appended
     * @return A CarIcon
     */
    fun getCarIconFromMultipleDrawables(drawables: List<Drawable>, tint: CarColor? = null): CarIcon {
        // The bitmap is as wide as all intrinsic widths added together and as tall as the tallest
        // piece; the list must not be empty, because first() throws on an empty list.
        val totalWidth = drawables.sumBy { it.intrinsicWidth }
        var bitmapHeight = drawables.first().intrinsicHeight
        drawables.forEach {
            if (bitmapHeight < it.intrinsicHeight) {
                bitmapHeight = it.intrinsicHeight
            }
        }

        val bitmap = Bitmap.createBitmap(
            totalWidth,
            bitmapHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        (drawables.indices).forEach {
            // Each drawable's bounds are set before it is drawn, so the caller's drawable objects
            // keep those bounds afterwards.
            appendDrawableToCanvas(it, drawables).draw(canvas)
        }

        return createCarIconFromBitmap(bitmap, tint)
    }

    private fun appendDrawableToCanvas(index: Int, drawables: List<Drawable>): Drawable {
        val drawable = drawables[index]

        val scale: Double = if (drawables.size >= LANE_ARROW_ZOOM_THRESHOLD) {
            LANE_ARROW_ZOOM_FACTOR
        } else {
            1.0
        }

        val width = (drawable.intrinsicWidth * scale).toInt()
        val height = (drawable.intrinsicHeight * scale).toInt()

        // Below the threshold the slot equals the index, so three 40-wide pieces start at x 0, 40
        // and 80; at seven or more each piece uses its scaled width and starts one slot further,
        // e.g. index 0 of a 40-wide arrow at x 32.
        val slot: Int = if (drawables.size >= LANE_ARROW_ZOOM_THRESHOLD) {
            index + 1
        } else {
            index
        }

        val left = slot * width
        drawable.setBounds(left, 0, left + width, height)
        return drawable
    }

    private fun createCarIconFromBitmap(bitmap: Bitmap, tint: CarColor? = null): CarIcon {
        val builderIcon = CarIcon.Builder(IconCompat.createWithBitmap(bitmap))
        // The tint is set only when one is passed; otherwise the bitmap keeps its own colours.
        tint?.let { builderIcon.setTint(it) }
        return builderIcon.build()
    }

    fun getTransportModeIcon(context: CarContext, mode: String?): CarIcon {
        // Right-to-left is taken from the default locale, and only scooter and truck have mirrored
        // assets.
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        val isRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // The match ignores case through a root-locale lowercase; any other mode, null included,
        // falls back to mode_car.
        val drawableId = context.getDrawableIdByName(
            when (mode?.toLowerCase(Locale.ROOT)) {
                "scooter" -> {
                    if (isRTL) "mode_scooter_rtl" else "mode_scooter"
                }
                "truck" -> {
                    if (isRTL) "mode_truck_rtl" else "mode_truck"
                }
                else -> "mode_car"
            }
        )
        return context.getCarIcon(drawableId)
    }

    fun getCategoryIconResourceId(context: Context, category: String?, imageMode: String?): Int {
        // A null category maps to the bookmark icon, while a non-null category with no matching
        // drawable gives 0 from the name lookup.
        return if (category == null) {
            R.drawable.bookmark_icon
        } else {
            handleCategoryIconMap(context, category, imageMode)
        }
    }

    private fun handleCategoryIconMap(context: Context, category: String, imageMode: String?): Int {
        // Example: category "food-drink" with a null imageMode resolves the drawable
        // food_drink_light.
        val name =
            category.replace("-", "_") + "_" + (imageMode ?: "light")
        return context.getDrawableIdByName(name)
    }

    fun getTransportModeIconResourceId(context: Context, mode: String?): Int {
        return if (mode == null) {
            R.drawable.favorites_pin_car
        } else {
            handleTransportModeIconMap(context, mode)
        }
    }

    private fun handleTransportModeIconMap(context: Context, mode: String): Int {
        // Example: mode "Truck" resolves truck_icon_dark; a null mode never reaches here and maps
        // to favorites_pin_car instead.
        val name = mode.toLowerCase(Locale.ROOT) + "_icon_dark"
        return context.getDrawableIdByName(name)
    }
}
