/*
 * Lists the package names of installed apps and opens a link inside one named app.
 */
package com.pz.life.android

import android.content.Intent
import android.net.Uri

object InstalledAppsPlugin : UnityPlugin() {

  fun getInstalledApps(): Array<String> {
    return context.packageManager.getInstalledApplications(0).map { it.packageName }.toTypedArray()
  }

  fun openIntentForLink(uri: String, packageName: String): Boolean {
    return Intent(Intent.ACTION_VIEW).apply {
      data = Uri.parse(uri)
      setPackage(packageName)
    }.run {
      // Returns false without starting anything when no activity in that package handles the link.
      if (resolveActivity(context.packageManager) != null) {
        context.startActivity(this)
        true
      } else {
        false
      }
    }
  }
}
