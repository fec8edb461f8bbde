/*
 * Maps a type/status or port/value pair to a drawable resource id by building a name and looking
 * it up at runtime, with a default when nothing matches.
 */
package com.taltator.flitrack.vts.extra

import android.content.Context
import com.taltator.gomygps.vts.R
import java.util.Locale

/** Drawable ids for vehicles (`<type>_<status>`) and ports (`<port>_<value>`), with defaults. */
class VehicleIconHelper(private val context: Context) {

    fun vehicleIcon(type: String, status: String) = drawable("${type}_$status", R.drawable.vehicle_default)

    fun portIcon(port: String, value: String) = drawable("${port}_$value", R.drawable.port_default)

    private fun drawable(name: String, default: Int): Int {
        // Lowercasing uses an English locale, so "Car" with "Idle" becomes car_idle on any device
        // language. getIdentifier returns 0 when no drawable has that name.
        val id = context.resources.getIdentifier(name.lowercase(Locale.ENGLISH), "drawable", context.packageName)
        return if (id != 0) id else default
    }
}
