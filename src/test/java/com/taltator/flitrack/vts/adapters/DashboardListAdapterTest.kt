/*
 * Checks the dashboard adapter's rows under Robolectric. It covers text and vehicle icon, the
 * address lookup, the port icons chosen from the session's port list and the FUEL feature, the
 * battery panel of personal trackers, and temperature in personal mode. Each test builds rows
 * through rows(), which installs a new adapter, makes the list the Activity's content and idles
 * the main looper so binding is done before views are read.
 */
package com.taltator.flitrack.vts.adapters

import android.app.Activity
import android.location.Address
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.taltator.flitrack.vts.extra.AddressResolver
import com.taltator.flitrack.vts.extra.FeatureFlags
import com.taltator.flitrack.vts.extra.SessionHelper
import com.taltator.flitrack.vts.models.DashboardDetailItem
import com.taltator.flitrack.vts.widgets.BaseItemAdapter
import com.taltator.gomygps.vts.R
import com.welratec.report.overview.BaseRecyclerView
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 1000 dp tall screen leaves room to lay out every row, so findViewHolderForAdapterPosition
 * finds a holder for each position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class DashboardListAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = BaseRecyclerView(activity, null)

    /**
     * The flags are global to the process, so they are cleared after each test to keep one test's
     * features out of the next.
     */
    @After
    fun clearFeatures() = FeatureFlags.enabledFeatures.clear()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The !! fails the test when the position has no laid-out row.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** Lays the items out in the Activity's list and returns their rows. */
    private fun rows(personalMode: Boolean, vararg items: DashboardDetailItem): List<View> {
        // A new adapter on each call replaces the earlier one, so rows from a previous call are
        // not reused.
        list.adapter = DashboardListAdapter(activity, personalMode).apply { this.items = items.toList() }
        activity.setContentView(list)
        idle()
        return items.indices.map(::row)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Robolectric's shadow gives the resource id the drawable was made from, so icons compare as
     * R.drawable ids.
     */
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun View.portIcons() = findViewById<ViewGroup>(R.id.panel_ports).run {
        (0 until childCount).map { shadowOf((getChildAt(it) as ImageView).drawable).createdFromResId }
    }

    @Test
    fun rowShowsVehicle() {
        val row = rows(false, DashboardDetailItem("KA01", dataReceiveTime = "08:00", speed = "42",
            vehicleType = "Car", vehicleStatus = "Idle"))[0]
        assertEquals(listOf("KA01", "08:00", "42"), listOf(R.id.txtV_No, R.id.tvDateTime, R.id.tvspeed).map { row.text(it) })
        // Car and Idle resolve to car_idle, the `<type>_<status>` name in lowercase.
        assertEquals(R.drawable.car_idle, row.icon(R.id.imgVehicle))
    }

    @Test
    fun addressIsResolvedOnce() {
        val geocoder = shadowOf(AddressResolver.geocoder(activity))
        // An empty reply means the lookup finds nothing, so the item's own location is expected to
        // stay.
        geocoder.setFromLocation(emptyList())
        rows(false, DashboardDetailItem(lat = "12.97", lon = "77.59", location = "Depot"))
        assertEquals("Depot", shownLocation())

        geocoder.setFromLocation(listOf(Address(Locale.ENGLISH).apply { setAddressLine(0, "1 MG Road") }))
        val item = DashboardDetailItem(lat = "12.97", lon = "77.59", location = "Depot")
        rows(false, item)
        assertEquals("1 MG Road", shownLocation())
        // The resolved line is expected to be written back into the item, together with the
        // collected flag.
        assertTrue(item.location == "1 MG Road" && item.googleAddressCollected)

        // A position that is not a number fails the lookup without crashing the app
        var crash: Throwable? = null
        // The lookup runs off the main thread, so a failure there would reach the default uncaught
        // exception handler rather than this test. Capturing it makes such a crash observable.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        rows(false, DashboardDetailItem(lat = "x"))
        // Gives the background lookup time to fail before the handler is removed.
        Thread.sleep(500)
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(null, crash)
    }

    /** Waits for the address coroutine and the rebind it posts to the main thread. */
    private fun shownLocation(): String {
        // Up to 300 polls of 10 ms, about 3 s, idling each time so the posted rebind can fill the
        // text. The loop stops sleeping once text appears.
        repeat(300) { if (row(0).text(R.id.txtLocation).isEmpty()) { Thread.sleep(10); idle() } }
        return row(0).text(R.id.txtLocation)
    }

    @Test
    fun portIconsFollowSessionAndFeature() {
        // With these six ports the expectations show four icons in list order. Without the feature
        // POWER fills the fourth slot; with it FUEL does. SEATBELT never appears.
        SessionHelper.getInstance(activity).portInfo = "IGNITION,AC,SEATBELT,GPS,FUEL,POWER"
        val (row, noData) = rows(false, DashboardDetailItem(vehicleType = "Car", vehicleStatus = "Running",
            ignPort = "ON", acPort = "off", gpsPort = "NA", fuelPort = "ON", pwrPort = "OFF"),
            DashboardDetailItem(vehicleType = "Car", vehicleStatus = "NODATA"))
        // "off" still gives ac_off because names are lowercased. GPS with "NA" is expected to fall
        // back to port_default.
        val first3 = listOf(R.drawable.ignition_on, R.drawable.ac_off, R.drawable.port_default)
        assertEquals(first3 + R.drawable.power_off, row.portIcons())
        // A NODATA row is expected to hide its date and speed panel and to show the default
        // vehicle icon.
        assertFalse(noData.shown(R.id.panel_date_speed))
        assertEquals(R.drawable.vehicle_default, noData.icon(R.id.imgVehicle))

        // The same row bound again, now with FUEL enabled
        FeatureFlags.enabledFeatures.add("1449")
        (list.adapter as DashboardListAdapter).onBindViewHolder(list.getChildViewHolder(row) as BaseItemAdapter.Holder, 0)
        // The same holder was bound a second time and the expected list still has four icons, so
        // each bind rebuilds the icons rather than adding to them.
        assertEquals(first3 + R.drawable.fuel_on, row.portIcons())
    }

    @Test
    fun personalTrackerShowsBattery() {
        val (male, noBattery, noData) = rows(false,
            DashboardDetailItem(vehicleType = "Male", batteryStatus = "80", gpsPort = "ON", pwrPort = "OFF"),
            DashboardDetailItem(vehicleType = "Female", batteryStatus = "NA"),
            DashboardDetailItem(vehicleType = "Male", vehicleStatus = "NODATA"))
        // Male and Female types are expected to count as personal trackers. The ports panel gives
        // way to a battery panel with its own GPS and power icons.
        assertTrue(male.shown(R.id.panel_personal_tracker) && !male.shown(R.id.panel_ports))
        assertEquals("80%", male.text(R.id.tv_battery_percent))
        assertEquals(listOf(R.drawable.gps_on, R.drawable.power_off),
            listOf(R.id.img_gps_personal, R.id.img_pwr_personal).map { male.icon(it) })
        // A battery value of NA is expected to hide the percentage rather than show it.
        assertFalse(noBattery.shown(R.id.tv_battery_percent))
        assertFalse(noData.shown(R.id.panel_personal_tracker))
    }

    @Test
    fun personalModeShowsTemperature() {
        val (warm, hot, noData) = rows(true,
            DashboardDetailItem(temperature = "35.5", temperatureUnit = "c"),
            DashboardDetailItem(temperature = "45", temperatureUnit = "F"),
            DashboardDetailItem(vehicleStatus = "NODATA"))
        // Values are shown with one decimal and a unit symbol, and the unit is matched without
        // regard to case: "45" in F becomes "45.0 ℉".
        assertEquals(listOf("35.5 ℃", "45.0 ℉"), listOf(warm, hot).map { it.text(R.id.tv_temperature) })
        // compoundDrawables[1] is the top drawable. The test expects yellow for 35.5 ℃ and red for
        // 45 ℉.
        assertEquals(listOf(R.drawable.temperature_yellow, R.drawable.temperature_red), listOf(warm, hot).map {
            shadowOf(it.findViewById<TextView>(R.id.tv_temperature).compoundDrawables[1]).createdFromResId
        })
        assertFalse(noData.shown(R.id.tv_temperature))
    }
}
