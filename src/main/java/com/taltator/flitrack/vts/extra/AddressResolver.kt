/*
 * Reverse-geocodes a position to a single address line. geocoder() hands out the same lazily made
 * Geocoder that resolve() uses, so a caller can configure it before any lookup.
 */
package com.taltator.flitrack.vts.extra

import android.content.Context
import android.location.Geocoder

/** Turns a position into an address through Android's Geocoder. */
object AddressResolver {
    /**
     * Built from the application Context, so the cached instance does not keep an Activity alive.
     */
    private var geocoder: Geocoder? = null

    /** The one Geocoder of the app, made on first use. */
    fun geocoder(context: Context): Geocoder =
        geocoder ?: Geocoder(context.applicationContext).also { geocoder = it }

    /** The first address's text, or [fallback] when none is found or the Geocoder fails. */
    @Suppress("DEPRECATION")
    fun resolve(context: Context, lat: Double, lon: Double, fallback: String): String = try {
        // Asks for at most one result. A null or empty list and a missing first line all end in
        // fallback.
        geocoder(context).getFromLocation(lat, lon, 1)?.firstOrNull()?.getAddressLine(0) ?: fallback
    } catch (e: Exception) {
        fallback
    }
}
