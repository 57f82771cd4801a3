/*
 * Tests the app's plugin singletons: app icon aliases, task and Play Store handling, device info,
 * system bars, installed apps and links, runtime permissions, preferences, screenshot tracking and
 * opening URLs. Most tests begin with start() and use get() on its result for the activity, then
 * call idle() before reading window or toast state. resolve tells the shadow package manager that
 * an intent is handled by an activity in a given package. That decides whether a plugin's first
 * choice of intent can launch or must fall back. Each test sets up the packages, services and
 * permissions it relies on.
 */
package com.pz.life.android

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.pz.life.android.plugin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PluginsTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    /**
     * Registers a ResolveInfo whose activity is "<packageName>.Main", so queries for this intent
     * resolve to that package.
     */
    private fun resolve(intent: Intent, packageName: String) = shadowOf(application.packageManager)
        .addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main" }
        })

    @Test
    fun appIconEnablesOneAliasPerEntry() {
        start()
        val packageManager = application.packageManager
        // getActivityInfo throws NameNotFoundException for a component the manifest doesn't
        // declare, so this loop fails the test if any AppIcon lacks its alias.
        // MATCH_DISABLED_COMPONENTS lets disabled aliases be found.
        AppIcon.values().forEach {
            packageManager.getActivityInfo(alias(it), PackageManager.MATCH_DISABLED_COMPONENTS)
        }
        // With no icon chosen yet, the current icon reads as 0.
        assertEquals(0, AppIconPlugin.INSTANCE.currentAppIcon)

        AppIconPlugin.INSTANCE.setAppIcon(AppIcon.Mint.ordinal)

        assertEquals(AppIcon.Mint.ordinal, AppIconPlugin.INSTANCE.currentAppIcon)
        // Exactly one alias ends up enabled, the chosen one, and every other alias is explicitly
        // disabled.
        AppIcon.values().forEach {
            val state = if (it == AppIcon.Mint) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            assertEquals(state, packageManager.getComponentEnabledSetting(alias(it)))
        }
    }

    /**
     * The alias name is HighriseActivity followed by the enum constant's name; for example,
     * AppIcon.Mint gives com.pz.life.android.HighriseActivityMint.
     */
    private fun alias(icon: AppIcon) = ComponentName(application, "com.pz.life.android.HighriseActivity${icon.name}")

    @Test
    fun taskMovesBackAndPlayStoreOpensTheMarketOrTheWebPage() {
        val activity = start().get()
        ActivityPlugin.INSTANCE.moveTaskToBack()
        assertTrue(shadowOf(activity).isTaskMovedToBack)

        // With activity checks off, the market URI starts even though nothing handles it.
        AppRatingPlugin.INSTANCE.openPlayStore()
        assertEquals("market://details?id=com.pz.life.android", shadowOf(activity).nextStartedActivity.dataString)

        val web = "http://play.google.com/store/apps/details?id=com.pz.life.android"
        // With checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The market URI therefore fails, and the plugin falls back to
        // the Play Store web page, which the browser resolves.
        shadowOf(application).checkActivities(true)
        resolve(Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser")
        AppRatingPlugin.INSTANCE.openPlayStore()
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun deviceInfoOnAPhone() {
        start()
        // The default qualifiers are not sw600dp, so the device counts as a phone.
        ShadowBuild.setModel("Pixel 8")
        assertFalse(DeviceInfoPlugin.isTablet)
        assertEquals(application.resources.configuration.smallestScreenWidthDp, DeviceInfoPlugin.smallestScreenWidthDp)
        assertEquals("Pixel 8", DeviceInfoPlugin.modelName)
        assertFalse(DeviceInfoPlugin.isDarkModeEnabled())
        var completed = false
        // The callback runs before workaroundInit returns.
        DeviceInfoPlugin.workaroundInit { completed = true }
        assertTrue(completed)

        // Build values of a Pixel read as a real device. Either a ranchu hardware name or a
        // generic fingerprint, on its own, marks an emulator.
        ShadowBuild.setFingerprint("google/husky/husky:14/AP1A/1:user/release-keys")
        ShadowBuild.setBrand("google")
        ShadowBuild.setDevice("husky")
        ShadowBuild.setHardware("husky")
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setProduct("husky")
        assertFalse(DeviceInfoPlugin.isEmulator())
        ShadowBuild.setHardware("ranchu")
        assertTrue(DeviceInfoPlugin.isEmulator())
        ShadowBuild.setHardware("husky")
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:14")
        assertTrue(DeviceInfoPlugin.isEmulator())
    }

    @Test
    @Config(qualifiers = "sw600dp-night")
    fun deviceInfoOnATabletUnlessItIsAMisreportingPhone() {
        // The sw600dp-night qualifiers make this a tablet in dark mode, and the activity requests
        // sensor landscape orientation.
        val activity = start().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(DeviceInfoPlugin.isTablet)
        assertTrue(DeviceInfoPlugin.isDarkModeEnabled())

        // This model counts as a phone despite the sw600dp screen.
        ShadowBuild.setModel("VOG-L29")
        assertFalse(DeviceInfoPlugin.isTablet)
    }

    @Test
    fun phoneShowsTheSystemBarsAndStylesThem() {
        // On a phone the status bars are requested visible and navigation bar contrast is not
        // enforced.
        val window = start().get().window
        WindowPlugin.setUpSystemBars()
        idle()
        assertNotEquals(0, window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars())
        assertFalse(window.isNavigationBarContrastEnforced)

        // false sets the appearance flags to 24, and true clears them to 0.
        WindowPlugin.setStatusBarStyle(false)
        idle()
        assertEquals(24, window.insetsController!!.systemBarsAppearance)
        WindowPlugin.setStatusBarStyle(true)
        idle()
        assertEquals(0, window.insetsController!!.systemBarsAppearance)

        // Both heights come back positive.
        assertTrue(WindowPlugin.statusBarHeight > 0)
        assertTrue(WindowPlugin.bottomInsetsHeight > 0)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletHidesTheSystemBarsWhenTheyShow() {
        // On a tablet, when insets report the status bars as shown, the plugin asks for them to be
        // hidden again.
        val window = start().get().window
        WindowPlugin.setUpSystemBars()
        idle()

        // Simulates the status bars appearing by dispatching insets to the decor view.
        val shown = WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.statusBars(), true).build()
        ViewCompat.dispatchApplyWindowInsets(window.decorView, shown)

        assertEquals(0, window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars())
    }

    @Test
    fun installedAppsAndLinksIntoThem() {
        start()
        // Installed packages are reported by package name.
        shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.chat" })
        assertTrue("com.example.chat" in InstalledAppsPlugin.getInstalledApps())

        val link = "https://chat.example/u/1"
        // Without an activity in that package to handle the link, openIntentForLink returns false.
        // Once one resolves, it returns true and the started intent is restricted to that package.
        assertFalse(InstalledAppsPlugin.openIntentForLink(link, "com.example.chat"))
        resolve(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.example.chat"), "com.example.chat")
        assertTrue(InstalledAppsPlugin.openIntentForLink(link, "com.example.chat"))
        assertEquals("com.example.chat", shadowOf(application).nextStartedActivity.`package`)
    }

    @Test
    fun permissionsAnswerAtOnceOrAfterTheRequest() {
        val activity = start().get()
        val camera = Manifest.permission.CAMERA
        val answers = mutableListOf<Boolean>()

        // While a rationale is due, the callback gets false at once and no permission request is
        // made.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        PermissionsPlugin.requestPermission(camera) { answers += it }
        assertNull(shadowOf(activity).lastRequestedPermission)

        // Without a rationale, the plugin requests the permission and answers only when the result
        // arrives.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(camera, false)
        PermissionsPlugin.requestPermission(camera) { answers += it }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(camera), request.requestedPermissions.toList())
        // Grants the permission in the shadow application as well as delivering the result, so
        // later checks see it as granted.
        shadowOf(application).grantPermissions(camera)
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(camera), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(PermissionsPlugin.isGranted(camera))

        // Once granted, the permission is answered with true.
        PermissionsPlugin.requestPermission(camera) { answers += it }
        assertEquals(listOf(false, true, true), answers)
    }

    @Test
    fun preferencesRoundTripInThePickedFile() {
        start()
        // Until getPreferences picks a file, setBoolean stores nothing that getBoolean can read
        // back.
        PreferencesPlugin.setBoolean("unpicked", true)
        assertEquals(false, PreferencesPlugin.getBoolean("unpicked", false))

        PreferencesPlugin.getPreferences("game")
        PreferencesPlugin.setBoolean("music", true)
        PreferencesPlugin.setString("name", "Ada")
        // Only the distinct values are checked, as a set, so duplicates and order are left open.
        PreferencesPlugin.setStringArray("tags", arrayOf("a", "b", "a"))
        assertTrue(PreferencesPlugin.getBoolean("music", false))
        assertEquals("Ada", PreferencesPlugin.getString("name"))
        assertEquals(setOf("a", "b"), PreferencesPlugin.getStringArray("tags")!!.toSet())
        // The values land in the SharedPreferences file named "game".
        assertTrue(application.getSharedPreferences("game", 0).getBoolean("music", false))

        // Switching files hides the values written to the previous one.
        PreferencesPlugin.getPreferences("other")
        assertNull(PreferencesPlugin.getString("name"))
    }

    @Test
    fun screenCaptureCallsTheTrackerUntilUnregistered() {
        val activity = start().get()
        var captures = 0
        var again = 0
        var replacing = 0
        // Each capture reaches only the current tracker. There is none after unregisterTracker,
        // and registering again replaces the previous callback, so each counter ends at 1.
        ScreenshotTrackerPlugin.registerTracker { captures++ }
        captureScreen(activity)
        ScreenshotTrackerPlugin.unregisterTracker()
        captureScreen(activity)
        ScreenshotTrackerPlugin.registerTracker { again++ }
        captureScreen(activity)
        ScreenshotTrackerPlugin.registerTracker { replacing++ }
        captureScreen(activity)

        assertEquals(1, captures)
        assertEquals(1, again)
        assertEquals(1, replacing)
    }

    /** Plays the system's part: its screen capture observer of the activity is told of a capture. */
    private fun captureScreen(activity: Activity) {
        // Reads private fields of Activity by reflection; if the runtime's Activity lacks them,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        val handler = Activity::class.java.getDeclaredField("mScreenCaptureCallbackHandler")
            .apply { isAccessible = true }.get(activity)
        val observer = handler.javaClass.getDeclaredField("mObserver").apply { isAccessible = true }.get(handler)
        // onScreenCaptured is looked up by name on the observer's runtime class and invoked with
        // no arguments.
        observer.javaClass.getMethod("onScreenCaptured").invoke(observer)
        idle()
    }

    @Test
    fun urlsOpenInACustomTabThenABrowserThenAToast() {
        val browser = "com.example.browser"
        // The browser handles http URLs and offers a custom tabs service. Binding to that service
        // returns a TabsService binder, so a connection to it can succeed.
        resolve(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser)
        val service = ComponentName(browser, "$browser.TabsService")
        shadowOf(application.packageManager).addServiceIfNotPresent(service)
        shadowOf(application.packageManager).addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        shadowOf(application).setComponentNameAndServiceForBindService(service, TabsService().onBind(Intent()))
        val activity = start().get()
        idle()

        // While the service is connected, the URL opens as a custom tab that carries a session.
        WebPlugin.openUrl("https://example.com/a")
        val tab = shadowOf(activity).nextStartedActivity
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // After the disconnect, the plugin falls back to a plain view intent with no session.
        shadowOf(application).boundServiceConnections.forEach { it.onServiceDisconnected(service) }
        WebPlugin.openUrl("https://example.com/b")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals("https://example.com/b", view.dataString)
        assertFalse(view.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // With checks on and nothing resolving this URL's intent, the start fails and the
        // chrome_not_installed toast is shown instead.
        shadowOf(application).checkActivities(true)
        WebPlugin.openUrl("https://example.com/c")
        idle()
        assertEquals(application.getString(R.string.chrome_not_installed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * A minimal CustomTabsService that accepts every call, which is enough for binding and a new
     * session to succeed; postMessage answers 0.
     */
    class TabsService : CustomTabsService() {
        override fun warmup(flags: Long) = true
        override fun newSession(token: CustomTabsSessionToken) = true
        override fun mayLaunchUrl(token: CustomTabsSessionToken, url: Uri?, extras: Bundle?, others: MutableList<Bundle>?) = true
        override fun extraCommand(name: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(token: CustomTabsSessionToken, bundle: Bundle?) = true
        override fun requestPostMessageChannel(token: CustomTabsSessionToken, origin: Uri) = true
        override fun postMessage(token: CustomTabsSessionToken, message: String, extras: Bundle?) = 0
        override fun validateRelationship(token: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = true
        override fun receiveFile(token: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = true
    }
}
