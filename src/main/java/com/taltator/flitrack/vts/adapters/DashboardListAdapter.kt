/*
 * Binds each dashboard vehicle item into one list row, filling number, time and speed, and setting
 * the vehicle icon from the shared icon helper. The port list is read once from the session at
 * construction, with the seat belt entry dropped, and it decides which port icons a regular
 * vehicle row shows, up to four. The location is resolved off the main thread the first time an
 * item binds. The result is cached on the item, and the row is rebound through refreshItem, so the
 * next bind takes the cached branch. In personal mode a temperature readout is shown. Otherwise,
 * rows whose type is "Male" or "Female" show a tracker panel with battery, GPS and power icons.
 */
package com.taltator.flitrack.vts.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.taltator.flitrack.vts.extra.AddressResolver
import com.taltator.flitrack.vts.extra.FeatureFlags
import com.taltator.flitrack.vts.extra.SessionHelper
import com.taltator.flitrack.vts.extra.VehicleIconHelper
import com.taltator.flitrack.vts.models.DashboardDetailItem
import com.taltator.flitrack.vts.widgets.BaseItemAdapter
import com.taltator.flitrack.vts.widgets.PortIconView
import com.taltator.gomygps.vts.R
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardListAdapter(private val mContext: Context, private val personalMode: Boolean) :
    BaseItemAdapter<DashboardDetailItem>() {

   /**
    * Maps vehicle type and status to a drawable id, and a port name and state to an image resource
    * id. One instance serves every bind.
    */
   private val iconHelper = VehicleIconHelper(mContext)
    /**
     * Port names in session order. When no port remains, this is a one-element array holding "",
     * which populateItem checks through ports[0].
     */
    private var ports: Array<String> = emptyArray()

    init {
        // Ports configured for the session, without the seat belt port
        val portInfo = SessionHelper.getInstance(mContext).portInfo
        // The names are rebuilt into a comma list while skipping SEATBELT in any case; for example
        // "IGNITION,SEATBELT,AC" becomes "IGNITION,AC,".
        var tempPort = ""
        portInfo.split(",".toRegex()).forEach {
            if (!it.equals("SEATBELT", ignoreCase = true)) {
                tempPort = "$tempPort$it,"
            }
        }

        // Kotlin's split keeps trailing empty strings, so without this trim "IGNITION,AC," would
        // yield a third, empty port that would be drawn as an icon.
        if (tempPort.endsWith(","))
            tempPort = tempPort.substring(0, tempPort.length - 1)

        ports = tempPort.split(",".toRegex()).toTypedArray()

    }
    override val layoutRes: Int
        get() = R.layout.lay_vehicle_detail

    /**
     * Matched after lowercasing with a fixed English locale, so "Ignition" and "IGNITION" both
     * give ignPort. Any unknown name yields "na" as the state passed to portIcon.
     */
    private fun returnPort(portName: String, item: DashboardDetailItem): String = when (portName.lowercase(Locale.ENGLISH)) {
        "ignition" -> item.ignPort
        "ac" -> item.acPort
        "gps" -> item.gpsPort
        "door" -> item.doorPort
        "fuel" -> item.fuelPort
        "power" -> item.pwrPort
        else -> "na"
    }

    /**
     * Binds one row in the order text, vehicle icon, then mode-specific panels. Each group sits in
     * its own try block, so a failure in one group still leaves the later groups bound.
     */
    @SuppressLint("SetTextI18n")
    override fun populateItem(itemView: View, item: DashboardDetailItem, position: Int) {
        try {
            itemView.findViewById<TextView>(R.id.txtV_No).text = item.vehicleNumber
            try {
                // On a first bind the location text view is not set here. A non-numeric lat or lon
                // throws inside the coroutine, only the handler prints it, and the flag stays
                // false, so the next bind tries again.
                if (!item.googleAddressCollected) {
                    GlobalScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
                        val address = withContext(Dispatchers.IO) {
                            AddressResolver.resolve(
                                context,
                                item.lat.toDouble(),
                                item.lon.toDouble(),
                                item.location
                            )
                        }
                        // The result is stored on the item so later binds reuse it instead of
                        // resolving again. Storing and rebinding are posted back to the main
                        // thread, and the row is found anew, as the list may have changed.
                        withContext(Dispatchers.Main) {
                            item.location = address
                            item.googleAddressCollected = true
                            refreshItem(items.indexOf(item))
                        }
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.txtLocation).text =
                        item.location
                }
            } catch (ignore: Exception) {
                // Only exceptions thrown synchronously in this block reach here; failures inside
                // the launched coroutine go to its handler instead.
                itemView.findViewById<TextView>(R.id.txtLocation).text = "--"
            }
            itemView.findViewById<TextView>(R.id.tvDateTime).text = item.dataReceiveTime
            itemView.findViewById<TextView>(R.id.tvspeed).text = item.speed

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sits outside the first try, so the icon is set even if the text fields failed to bind.
        val imgVehicle = itemView.findViewById<ImageView>(R.id.imgVehicle)
        imgVehicle.setImageDrawable(
            ContextCompat.getDrawable(
                mContext, iconHelper.vehicleIcon(
                    item.vehicleType, item.vehicleStatus
                )
            )
        )

        // This branch never touches the port or tracker panels, so their visibility stays as the
        // layout or an earlier bind of this view left it.
        if (personalMode) {
            try {
                if (!item.vehicleStatus.equals("NODATA", ignoreCase = true)) {
                    itemView.findViewById<LinearLayout>(R.id.panel_date_speed).visibility =
                        View.VISIBLE
                    val tv_temperature = itemView.findViewById<TextView>(R.id.tv_temperature)
                    tv_temperature.visibility = View.VISIBLE
                    val t = item.temperature.toDouble()
                    // Bands are up to 20 green, above 20 up to 40 yellow, and above 40 red; for
                    // example 35.5 gets the yellow drawable.
                    if (t <= 20) {
                        tv_temperature.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            R.drawable.temperature_green,
                            0,
                            0
                        )
                    } else if (t > 20 && t <= 40) {
                        tv_temperature.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            R.drawable.temperature_yellow,
                            0,
                            0
                        )
                    } else if (t > 40) {
                        tv_temperature.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            R.drawable.temperature_red,
                            0,
                            0
                        )
                    }
                    if (item.temperatureUnit.equals("C", ignoreCase = true)) {
                        // The parsed double is printed, so a temperature of "25" reads "25.0 ℃".
                        // Any unit other than C, in any case, gets ℉.
                        tv_temperature.text = "$t ℃"
                    } else {
                        tv_temperature.text = "$t ℉"
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tv_temperature).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_temperature).visibility = View.GONE
            // An exact, case-sensitive match; "male" takes the regular port path below.
            if (item.vehicleType == "Male" || item.vehicleType == "Female") {
                itemView.findViewById<LinearLayout>(R.id.panel_personal_tracker).visibility =
                    View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.panel_ports).visibility = View.GONE
                val tv_battery_percent =
                    itemView.findViewById<TextView>(R.id.tv_battery_percent)
                tv_battery_percent.text = item.batteryStatus + "%"
                // The text is always set first. For "NA" the view is hidden, so "NA%" is never
                // visible.
                tv_battery_percent.visibility =
                    if (item.batteryStatus == "NA") View.GONE else View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.img_gps_personal)
                    .setImageResource(iconHelper.portIcon("gps", item.gpsPort))
                itemView.findViewById<AppCompatImageView>(R.id.img_pwr_personal)
                    .setImageResource(iconHelper.portIcon("power", item.pwrPort))
                itemView.findViewById<TextView>(R.id.tv_battery_percent_personal).visibility =
                    View.GONE
                // The panel is filled and then hidden for NODATA, so a later bind that makes it
                // visible again finds fresh values.
                if (item.vehicleStatus.equals("NODATA", ignoreCase = true)) {
                    itemView.findViewById<LinearLayout>(R.id.panel_personal_tracker).visibility =
                        View.GONE
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.panel_personal_tracker).visibility =
                    View.GONE
                itemView.findViewById<LinearLayout>(R.id.panel_ports).visibility = View.VISIBLE
                // Cleared on every bind so icons added by an earlier bind of this view do not pile
                // up with the new ones.
                itemView.findViewById<LinearLayout>(R.id.panel_ports).removeAllViews()
                if (!item.vehicleStatus.equals("NODATA", ignoreCase = true)) {
                    try {
                        itemView.findViewById<LinearLayout>(R.id.panel_date_speed).visibility =
                            View.VISIBLE
                        // An empty first entry means the session listed no ports, or only
                        // SEATBELT.
                        if (ports[0] != "") {
                            var count = 0
                            for (port in ports) {
                                // count counts only drawn icons, so a skipped FUEL frees its slot.
                                // For ports IGNITION,FUEL,AC,GPS,DOOR,POWER with the flag absent,
                                // the row shows IGNITION, AC, GPS and DOOR.
                                if (count == 4)
                                    break

                                // FUEL is drawn only when that id is present in
                                // FeatureFlags.enabledFeatures.
                                if (port.equals(
                                        "FUEL",
                                        ignoreCase = true
                                    ) && !FeatureFlags.enabledFeatures.contains(
                                        "1449"
                                    )
                                ) {
                                    continue
                                }
                                count = count + 1
                                val portImg = PortIconView(mContext)
                                portImg.setImageResource(
                                    iconHelper.portIcon(
                                        port,
                                        returnPort(
                                            port, item
                                        )
                                    )
                                )
                                itemView.findViewById<LinearLayout>(R.id.panel_ports)
                                    .addView(portImg)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // For NODATA the ports panel stays visible but empty after removeAllViews
                    // above.
                    itemView.findViewById<LinearLayout>(R.id.panel_date_speed).visibility =
                        View.GONE
                }
            }
        }
    }
}
