package com.fyber.fairbid.ads

import android.app.Activity
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.fyber.Configs
import com.fyber.FyberSdkBuilder
import com.fyber.fairbid.AdType
import com.fyber.fairbid.ConfigFetcher
import com.fyber.fairbid.ConfigRequestBuilder
import com.fyber.fairbid.ConfigResponse
import com.fyber.fairbid.ConfigValue
import com.fyber.fairbid.CurrencyRequestCallback
import com.fyber.fairbid.CurrencyRequestListener
import com.fyber.fairbid.OfferWallRequestListener
import com.fyber.fairbid.OfferWallShowContext
import com.fyber.fairbid.OfferWallShowRequest
import com.fyber.fairbid.UserInfo
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.isTimeoutException
import com.fyber.fairbid.common.concurrency.withTimeout
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.VirtualCurrencySettings
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyStandard
import privacy.PrivacyStorage
import requesters.CurrencyRequestBuilder
import requesters.ErrorCode
import requesters.OfferWallRequestBuilder
import utils.LogLevelMapper
import utils.Logger
import utils.UserIdValidator
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Entry point of the Offer Wall SDK.
 */
object OfferWall {

    @JvmStatic
    var userId: String?
        /**
         * The user ID currently known by the SDK configuration.
         */
        get() = FyberSdkBuilder.getConfigs()?.userInfo?.id

        /**
         * Sets a custom userId for the current user.
         *
         * @param value the user ID
         *
         * @throws IllegalArgumentException if [value] is invalid.
         */
        set(value: String?) {
            // Kept even when validation or storing below fails, so that start hands this ID to the
            // SDK builder.
            userIdToSet = value
            if (value != null) {
                try {
                    // Without configs the block is skipped, so nothing is validated until the SDK
                    // starts.
                    FyberSdkBuilder.getConfigs()?.userInfo?.apply {
                        if (UserIdValidator.isInvalid(value)) {
                            // Propagates to the caller; only the IllegalStateException below is
                            // caught.
                            throw IllegalArgumentException("Invalid userId")
                        }

                        // Before start the value stays only in userIdToSet and a warning is logged
                        // instead.
                        if (FyberSdkBuilder.getConfigs().userInfo === UserInfo.NOT_STARTED) {
                            throw IllegalStateException(ErrorCode.SDK_NOT_STARTED.code)
                        } else {
                            id = value
                        }
                    }
                } catch (illegalStateException: IllegalStateException) {
                    Logger.warn(
                        TAG,
                        "The SDK was not started yet, the provided userID value will be used upon the DT OfferWall SDK start."
                    )
                }
            }
        }

    /**
     * The user ID handed to the SDK when it starts.
     */
    private var userIdToSet: String? = null

    /**
     * CCPA consent kept until the SDK starts.
     */
    private var ccpaConsent: OfferWallPrivacyConsent.CCPA? = null

    /**
     * GDPR consent kept until the SDK starts.
     */
    private var gdprConsent: OfferWallPrivacyConsent.GDPR? = null

    /**
     * Indicates if the SDK was already started with a call to [start] or not.
     */
    @JvmStatic
    internal val isStarted: Boolean
        get() = _isStarted.get()

    @VisibleForTesting
    internal val _isStarted: AtomicBoolean = AtomicBoolean(false)

    private val TAG = "OfferWall"

    private val CCPA_CLEARING_DEPRECATED_MESSAGE = "CCPA string clearing is deprecated! No action performed."

    @VisibleForTesting
    internal var odtConfigtimeoutInMs: Long = 5_000

    /**
     * Start the SDK with the given [appId]. If [autoRequestVirtualCurrencyAtSessionStart]
     * is set to true, it will request virtual currency at SDK start.
     *
     * @param activity the current [Activity]
     * @param appId the application identifier
     * @param offerWallListener an implementation of an Offer Wall listener, which will be called after showing the Offer Wall.
     * @param autoRequestVirtualCurrencyAtSessionStart true in case you want to request currency at SDK start.
     * If false, you should request manually.
     * @param settings a Virtual Currency settings instance
     */
    @JvmStatic
    @JvmOverloads
    fun start(
        activity: Activity,
        appId: String,
        offerWallListener: OfferWallListener,
        autoRequestVirtualCurrencyAtSessionStart: Boolean = false,
        settings: VirtualCurrencySettings? = null
    ) {
        // A second call has no effect, so a new listener or settings passed then are ignored.
        if (isStarted) {
            return
        }
        val components = SdkHolder.components
        components.apply {
            context.updateUserForegroundActivity(activity)

            // Virtual currency counts as enabled only with a non-null, non-empty token; null
            // settings give false.
            val isVirtualCurrencyEnabled = !settings?.token.isNullOrEmpty()

            startOptions.set(
                OfferWallStartOptions(
                    appId,
                    isVirtualCurrencyEnabled,
                    autoRequestVirtualCurrencyAtSessionStart
                )
            )
        }

        // Must come before the consent replay: setConsent and removeConsent branch on this flag,
        // so the saved consents are written to storage and not saved again. The flag stays true
        // even if the builder below throws, so a later start returns early.
        _isStarted.compareAndSet(false, true)

        // Consents set before start are applied here: a removal when clearConsentOnInit is set,
        // otherwise a normal setConsent.
        val ccpaSignal = this.ccpaConsent
        if (ccpaSignal != null) {
            if (ccpaSignal.clearConsentOnInit) {
                this.removeConsent(OfferWallPrivacyStandard.CCPA)
            } else {
                this.setConsent(ccpaSignal)
            }
        }

        val gdprSignal = this.gdprConsent
        if (gdprSignal != null) {
            if (gdprSignal.clearConsentOnInit) {
                this.removeConsent(OfferWallPrivacyStandard.GDPR)
            } else {
                this.setConsent(gdprSignal)
            }
        }

        components.offerWallListener.set(offerWallListener)

        if (settings != null) {
            components.onCurrencyUpdateListener.set(settings.virtualCurrencyListener)
        }

        try {
            val sdkBuilder = FyberSdkBuilder.create(appId, activity)

            if (settings != null) {
                sdkBuilder.token(settings.token)
            }

            if (autoRequestVirtualCurrencyAtSessionStart) {
                sdkBuilder.autoRequestCurrencyAt()
            }

            // The user ID saved by the userId setter before start.
            userIdToSet?.let { sdkBuilder.username(it) }

            sdkBuilder.start()

            val scheduledExecutor = components.scheduledExecutor
            val config: Configs = FyberSdkBuilder.getConfigs()
            val adapterLogger = LogLevelMapper.toAdapter("configs")
            val user = config.userInfo

            val configRequestBuilder = ConfigRequestBuilder(adapterLogger, user).apply {
                createOdtId = true
                createConfigId = true
            }

            // A fetch that does not finish within odtConfigtimeoutInMs (5,000 ms by default)
            // completes with a timeout exception, handled in onOdtConfigResult.
            ConfigFetcher.fetch(config, scheduledExecutor, configRequestBuilder)
                .withTimeout(scheduledExecutor, odtConfigtimeoutInMs, TimeUnit.MILLISECONDS)
                .addListener(
                    SettableFuture.Listener { configResponse, exception ->
                        onOdtConfigResult(configResponse, exception)
                    },
                    scheduledExecutor
                )

            components.offerWallAnalyticsReporter.reportStart()

        } catch (exception: IllegalArgumentException) {
            val writer = StringWriter()
            exception.printStackTrace(PrintWriter(writer))
            val stack = writer.buffer.toString()
            Log.e(
                TAG, """SDK did not start. You won't be able to show the Offer Wall nor request Virtual Currency: 
                |$stack""".trimMargin()
            )
        }
    }

    /**
     * The impression is reported when the config arrives with one_dt_id enabled, or when the fetch
     * timed out. Any other failure reports nothing.
     */
    private fun onOdtConfigResult(
        configResponse: ConfigResponse?,
        exception: Throwable?
    ) {
        if (configResponse != null) {
            // A missing one_dt_id entry or enabled key counts as enabled.
            if (configResponse.get("one_dt_id", ConfigValue(null)).get("enabled", true)) {
                SdkHolder.components.offerWallStatusReporter.reportImpression(AdType.OFFERWALL)
            } else {
                Logger.debug(TAG, "Odt Id retrieval is disabled")
            }
        }
        if (exception.isTimeoutException) {
            SdkHolder.components.offerWallStatusReporter.reportImpression(AdType.OFFERWALL)
        }
    }

    /**
     * Request new virtual currency for the current user.
     * The result is delivered to the virtual currency listener given in the settings at [start].
     *
     * NOTE: The SDK needs to be started first by calling [start] for [OfferWall.requestCurrency] to work.
     *
     * @param options the options used for the currency request
     */
    @JvmStatic
    @JvmOverloads
    fun requestCurrency(
        options: VirtualCurrencyRequestOptions = VirtualCurrencyRequestOptions()
    ) {

        // Before start this returns silently, and the listener is not called.
        if (!isStarted) return

        val components = SdkHolder.components

        val util = components.downloaderUtil
        val listenerRef = components.onCurrencyUpdateListener
        val reporter = components.offerWallAnalyticsReporter

        val userForeground = components.context.foregroundActivity

        // The request time is taken now, before the request is sent.
        val underlyingCallback = CurrencyRequestCallback(
            listenerRef,
            reporter,
            util.currentTimeMillis
        )

        val callback = CurrencyRequestListener(
            options,
            underlyingCallback
        )

        // Reported before the foreground check, so requests that fail for lack of an activity are
        // counted too.
        reporter.reportCurrencyRequest(options)

        if (userForeground != null) {
            val currencyRequestBuilder =
                CurrencyRequestBuilder.instance(callback)

            options.currencyId?.let {
                currencyRequestBuilder.currencyId(it)
            }

            currencyRequestBuilder.applyShowToast(options.toastOnReward)
            currencyRequestBuilder.request(userForeground)
        } else {
            // no foreground activity available: report the failure to the listener
            callback.onRequestError(ErrorCode.NULL_CONTEXT_REFERENCE)
        }
    }

    /**
     * Show the Offer Wall directly.
     *
     * @param showOptions the options used to configure how the offer wall is presented
     * @param adId an optional ad id. Set to null to open the default tab.
     */
    @JvmStatic
    @JvmOverloads
    fun show(
        showOptions: ShowOptions = ShowOptions(),
        adId: String? = null
    ) {
        // Before start this returns silently, and the listener is not called.
        if (!isStarted) return

        val components = SdkHolder.components
        val helper = OfferWallShowContext(
            components.downloaderUtil,
            components.offerWallListener,
            components.offerWallAnalyticsReporter,
            components.context,
            components.offerWallStatusReporter
        )

        val odtId = helper.statusReporter.deviceIdProvider.oneDtId.id
        // Analytics is told only whether an ODT id is present, not its value.
        helper.analyticsReporter.reportShowRequest(showOptions, adId, odtId.isNotEmpty())

        val currentTimeMillis = helper.clockHelper.currentTimeMillis

        val showRequest = OfferWallShowRequest(
            helper.offerWallListener,
            helper.analyticsReporter,
            currentTimeMillis,
            showOptions
        )

        val offerWallRequestListener = OfferWallRequestListener(
            showRequest,
            adId,
            helper
        )

        val offerWallRequestBuilder = OfferWallRequestBuilder.instance(offerWallRequestListener)

        adId?.let {
            offerWallRequestBuilder.adId(it)
        }

        offerWallRequestBuilder.closeOnRedirect(showOptions.closeOnRedirect)
        offerWallRequestBuilder.customParams(showOptions.customParams)
        // With an empty ODT id the one_dtid parameter is left out.
        if (odtId.isNotEmpty()) {
            offerWallRequestBuilder.parameter("one_dtid", odtId)
        }
        offerWallRequestBuilder.request(helper.context.foregroundActivity)
    }

    /**
     * The log level for the FairBid Offer Wall logging system.
     */
    enum class LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF;

        companion object
    }

    /**
     * Clear a [OfferWallPrivacyStandard] consent preference.
     *
     * @param privacyStandard the consent to remove
     */
    @JvmStatic
    fun removeConsent(privacyStandard: OfferWallPrivacyStandard) {
        // After start, changes go to PrivacyStorage at once; before start, they are saved for
        // start to replay.
        if (_isStarted.get()) {
            when (privacyStandard) {
                // After start, clearing CCPA only logs; the stored CCPA string is left as is.
                OfferWallPrivacyStandard.CCPA -> Logger.warn(TAG, CCPA_CLEARING_DEPRECATED_MESSAGE)
                OfferWallPrivacyStandard.GDPR -> PrivacyStorage.removeGDPRConsent(
                    SdkHolder.coreComponents.contextReference.applicationContext
                )
                else -> {}
            }
        } else {
            when (privacyStandard) {
                OfferWallPrivacyStandard.CCPA ->
                    with(this) {
                        // Drops any CCPA consent set before start, so none is replayed.
                        ccpaConsent = null
                        Logger.warn(TAG, CCPA_CLEARING_DEPRECATED_MESSAGE)
                    }
                // Replaces any GDPR consent set before start with a value that start replays.
                OfferWallPrivacyStandard.GDPR -> gdprConsent = OfferWallPrivacyConsent.GDPR(false, true)
                else -> {}
            }
        }
    }

    /**
     * Set the user consent on a specific privacy standard.
     *
     * @param consent the user consent
     */
    @JvmStatic
    fun setConsent(consent: OfferWallPrivacyConsent) {
        // After start, the consent is reported to analytics and then stored; before start, it is
        // only saved, so each standard keeps just its last value.
        if (_isStarted.get()) {
            SdkHolder.components.apply {
                // Saved consents are reported here too, when start replays them.
                offerWallAnalyticsReporter.reportPrivacyConsent(consent)
                when (consent) {
                    is OfferWallPrivacyConsent.CCPA -> PrivacyStorage.updateCCPAConsent(
                        consent.privacyString,
                        context.applicationContext
                    )
                    is OfferWallPrivacyConsent.GDPR -> PrivacyStorage.updateGDPRConsent(
                        consent.consentGiven,
                        context.applicationContext
                    )
                    else -> {}
                }
            }
        } else {
            when (consent) {
                is OfferWallPrivacyConsent.CCPA -> {
                    ccpaConsent = consent
                }
                is OfferWallPrivacyConsent.GDPR -> {
                    gdprConsent = consent
                }
                else -> {}
            }
        }
    }

    /**
     * Set the current platform log level.
     *
     * @param level the current log level
     */
    @JvmStatic
    fun setLogLevel(level: LogLevel) {

        val logLevelValue = when (level) {
            LogLevel.VERBOSE -> Logger.Level.VERBOSE
            LogLevel.DEBUG -> Logger.Level.DEBUG
            LogLevel.INFO -> Logger.Level.INFO
            LogLevel.WARNING -> Logger.Level.WARNING
            LogLevel.ERROR -> Logger.Level.ERROR
            LogLevel.OFF -> null
        }

        // OFF only disables the logger, and the previous level is kept. Any other level re-enables
        // logging.
        logLevelValue?.let { mappedLevel ->
            Logger.enabled = true
            Logger.logLevel = mappedLevel
        } ?: run {
            Logger.enabled = false
        }
    }
}
