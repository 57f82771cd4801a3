/*
 * Saves the battery temperature from each battery broadcast into DeviceInfoPlugin.
 */
package com.pz.life.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

class BatteryTemperatureReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        // The extra is in tenths of a degree, so 312 becomes 31.2; a missing extra stores 0.
        DeviceInfoPlugin.batteryTemperature = temperature / 10f
    }
}
