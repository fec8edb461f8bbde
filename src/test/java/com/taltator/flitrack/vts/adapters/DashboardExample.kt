/*
 * Renders sample dashboard rows in a Robolectric Activity and prints what each row shows, for
 * reading rather than asserting. A shadowed Geocoder answers every lookup with one address, the
 * session lists six ports and the FUEL feature is on. Three varied vehicles are shown, then the
 * list is emptied to reveal the empty view. Finally one item is shown in personal mode.
 */
package com.taltator.flitrack.vts.adapters

import android.app.Activity
import android.location.Address
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.taltator.flitrack.vts.extra.AddressResolver
import com.taltator.flitrack.vts.extra.FeatureFlags
import com.taltator.flitrack.vts.extra.SessionHelper
import com.taltator.flitrack.vts.models.DashboardDetailItem
import com.taltator.gomygps.vts.R
import com.welratec.report.overview.BaseRecyclerView
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The host's part for the dashboard list: `mvn test -Dtest=DashboardExample` runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class DashboardExample {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Built with no attributes; its empty view is set in run().
     */
    private val list = BaseRecyclerView(activity, null)

    /** Shows the items, waits for their addresses, and prints each row as it shows. */
    private fun show(adapter: DashboardListAdapter, vararg items: DashboardDetailItem) {
        list.adapter = adapter
        adapter.items = items.toList()
        // Runs the posted layout and binding work, so rows exist before the address wait.
        shadowOf(Looper.getMainLooper()).idle()
        // Polls until every item is marked as having its address. Sleeping gives the background
        // lookup time to finish, and idling lets the rebinds it posts run.
        while (!items.all { it.googleAddressCollected }) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        // One more idle lets the last posted rebind draw its address.
        shadowOf(Looper.getMainLooper()).idle()
        for (i in items.indices) with(list.findViewHolderForAdapterPosition(i)!!.itemView) {
            // Hidden views print as a dash, so the output reflects visibility as well as text.
            fun text(id: Int) = findViewById<TextView>(id).run { if (isShown) text else "-" }
            val ports = findViewById<LinearLayout>(R.id.panel_ports)
            // Each row shows either the ports panel, reported by its icon count, or the battery
            // text.
            println(listOf(text(R.id.txtV_No), text(R.id.txtLocation), text(R.id.tvDateTime), text(R.id.tvspeed),
                if (ports.isShown) "${ports.childCount} ports" else "battery ${text(R.id.tv_battery_percent)}",
                text(R.id.tv_temperature)).joinToString(" | "))
        }
    }

    @Test
    fun run() {
        val empty = FrameLayout(activity).apply { addView(TextView(activity).apply { text = "No vehicles" }) }
        activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(empty); addView(list) })
        list.setEmptyView(empty)
        SessionHelper.getInstance(activity).portInfo = "IGNITION,AC,SEATBELT,GPS,FUEL,POWER"
        FeatureFlags.enabledFeatures.add("1449")
        val address = Address(Locale.ENGLISH).apply { setAddressLine(0, "1 MG Road, Bengaluru") }
        // Sets the reply on the shared Geocoder that AddressResolver uses, so every position
        // resolves to this one address.
        shadowOf(AddressResolver.geocoder(activity)).setFromLocation(listOf(address))

        // Vehicle mode first. The last show uses personal mode, which is where a temperature is
        // shown.
        val adapter = DashboardListAdapter(activity, false)
        show(adapter,
            DashboardDetailItem("KA 01 AB 1234", "12.97", "77.59", "Depot", "08:00", "42", "Car", "Running",
                ignPort = "ON", acPort = "OFF", gpsPort = "ON", fuelPort = "ON"),
            DashboardDetailItem("TRK 7", "12.93", "77.62", "Park", "07:55", "0", "Male", "Idle", batteryStatus = "80"),
            DashboardDetailItem("KA 02 CD 5678", location = "Yard", vehicleType = "Car", vehicleStatus = "NODATA"))
        // Setting an empty list notifies the list, which should then reveal the empty view.
        adapter.items = emptyList()
        println("list emptied, empty view shown: ${empty.isShown}")
        show(DashboardListAdapter(activity, true),
            DashboardDetailItem("TRK 9", vehicleStatus = "Running", temperature = "35.5", temperatureUnit = "C"))
    }
}
