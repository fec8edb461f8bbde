package com.taltator.flitrack.vts.models

/** One vehicle's row in the dashboard list. The adapter writes location and googleAddressCollected. */
class DashboardDetailItem(
    var vehicleNumber: String = "",
    var lat: String = "0",
    var lon: String = "0",
    var location: String = "",
    var dataReceiveTime: String = "",
    var speed: String = "",
    var vehicleType: String = "",
    var vehicleStatus: String = "",
    var temperature: String = "",
    var temperatureUnit: String = "",
    var batteryStatus: String = "",
    var ignPort: String = "",
    var acPort: String = "",
    var gpsPort: String = "",
    var doorPort: String = "",
    var fuelPort: String = "",
    var pwrPort: String = "",
    var googleAddressCollected: Boolean = false
)
