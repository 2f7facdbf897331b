/*
 * Extension helpers that build car icons from drawable resources (plain, tinted or rotated), map
 * traffic severity to a color, and show a long toast.
 */
package com.here.app.wego.auto.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.core.graphics.drawable.IconCompat
import com.here.app.wego.auto.feature.route.data.TrafficSeverity

fun CarContext.getIconCompat(@DrawableRes iconId: Int): IconCompat {
    return IconCompat.createWithResource(this, iconId)
}

fun CarContext.getCarIcon(@DrawableRes iconId: Int): CarIcon {
    return CarIcon.Builder(getIconCompat(iconId)).build()
}

/**
 * A null tint leaves the icon untinted; calls with only a resource id resolve to the one-argument
 * overload above.
 */
fun CarContext.getCarIcon(@DrawableRes iconId: Int, tintColor: CarColor? = null): CarIcon {
    return CarIcon.Builder(getIconCompat(iconId)).also { tintColor?.run { it.setTint(this) } }.build()
}

fun CarContext.getRotatedCarIcon(@DrawableRes src: Int, rotation: Float): CarIcon {
    // Throws if the drawable cannot be loaded.
    val drawable = getDrawable(src)!!
    // The drawable is drawn at twice its intrinsic size and rotated around the bitmap center
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth * 2,
        drawable.intrinsicHeight * 2,
        Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    // Rotation is in degrees about the bitmap center and is set before drawing, so it applies to
    // the drawn content.
    canvas.rotate(rotation, canvas.width / 2f, canvas.height / 2f)
    drawable.draw(canvas)
    return CarIcon.Builder(IconCompat.createWithBitmap(bitmap)).build()
}

/**
 * The exhaustive when over the three severities fails to compile if a new severity is added
 * without a color.
 */
fun TrafficSeverity.toForegroundColor() = when (this) {
    TrafficSeverity.NONE -> CarColor.GREEN
    TrafficSeverity.MEDIUM -> CarColor.YELLOW
    TrafficSeverity.HIGH -> CarColor.RED
}

fun CarContext.viewToast(@StringRes textId: Int) {
    // Any exception from creating or showing the toast is logged, and the caller continues.
    try {
        CarToast.makeText(this, textId, CarToast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Log.e("CarContext", "Exception during sending toast: $e")
    }
}
