/*
 * Opens web URLs, preferring a Custom Tab and falling back to a plain ACTION_VIEW intent.
 * bindCustomTabService has to run before openUrl can use a tab. When the service connects, the
 * shared connection stores the client and provider package, warms the client up and creates the
 * session that openUrl reads. Without that session, or when the tab launch throws
 * ActivityNotFoundException, openUrl sends the URL to any browser. When that also fails, it logs a
 * warning and shows a toast.
 */
package com.pz.life.android

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.pz.life.android.plugin.PluginResourceIds
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object WebPlugin : UnityPlugin() {

    private var customTabsClient: CustomTabsClient? = null
    private var customTabsSession: CustomTabsSession? = null
    private var customTabsPackage: String? = null

    /**
     * A single connection object is shared by every bind call, and its callbacks fill or clear the
     * singleton's client and session fields.
     */
    private val connection = object : CustomTabsServiceConnection() {

        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            customTabsClient = client
            customTabsPackage = name.packageName
            customTabsClient?.warmup(0L)
            customTabsSession = customTabsClient?.newSession(CustomTabsCallback())
        }

        override fun onServiceDisconnected(name: ComponentName) {
            customTabsClient = null
            customTabsSession = null
        }
    }

    fun bindCustomTabService(context: Context) {
        // Returns early when a client is already connected, so the service is not bound twice.
        // getPackageName with a null list picks the default provider, and the method quietly does
        // nothing when no provider is installed.
        if (customTabsClient != null) return
        val packageName = CustomTabsClient.getPackageName(context, null) ?: return
        CustomTabsClient.bindCustomTabsService(context, packageName, connection)
    }

    /**
     * Without a session, openUrl skips the Custom Tab and goes straight to the plain intent.
     */
    @Throws(RemoteException::class)
    fun openUrl(url: String, ephemeral: Boolean = false) {
        val session = customTabsSession

        if (session != null) {
            // The initial height is 90% of the root view, so a 2000 px root view opens an 1800 px
            // tab.
            val builder = CustomTabsIntent.Builder(session)
                .setInitialActivityHeightPx((rootView.height * 0.9f).toInt())
                .setCloseButtonPosition(CustomTabsIntent.CLOSE_BUTTON_POSITION_DEFAULT)

            // The ephemeral flag is applied only when the provider reports support; otherwise the
            // tab opens in normal mode.
            if (CustomTabsClient.isEphemeralBrowsingSupported(context, customTabsPackage.orEmpty()))
                builder.setEphemeralBrowsingEnabled(ephemeral)

            val customTabsIntent = builder.build()

            try {
                launchUrlWithLog(customTabsIntent, context, Uri.parse(url))
                // Returning here keeps a successful tab launch from also starting the fallback
                // intent.
                return
            } catch (_: ActivityNotFoundException) {
                logWarn { "Custom Tabs not available on this device." }
            }
        }

        // Reached when no session exists yet, when the session was cleared on disconnect, or when
        // the tab could not be launched.
        try {
            startActivityWithLog(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            logWarn { "No web browser found to open URL." }
            // The toast is posted on Dispatchers.Main, so it runs on the main thread no matter
            // which thread called openUrl.
            lifecycleScope.launch(Dispatchers.Main) {
                Toast.makeText(context, PluginResourceIds.string.chrome_not_installed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Logs the call, then starts the activity unless the intent is null
    @JvmStatic
    fun startActivityWithLog(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        context.startActivity(intent)
    }

    // Logs the call, then launches the URL unless it is null
    @JvmStatic
    fun launchUrlWithLog(customTabsIntent: CustomTabsIntent, context: Context, url: Uri?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
        if (url == null) return
        customTabsIntent.launchUrl(context, url)
    }
}
