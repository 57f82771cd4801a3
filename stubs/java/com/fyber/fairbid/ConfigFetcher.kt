// Stand-in for the offer-wall SDK's remote config fetch: there is no config service here, so the answer is an empty config.
package com.fyber.fairbid

import android.util.Log
import com.fyber.Configs
import com.fyber.fairbid.common.concurrency.SettableFuture
import utils.AdapterLogger
import java.util.concurrent.ScheduledExecutorService

object ConfigFetcher {
    private const val TAG = "ConfigFetcher"

    /** Answers, on [executor], an empty [ConfigResponse] through the returned future. */
    fun fetch(
        configs: Configs,
        executor: ScheduledExecutorService,
        requestBuilder: ConfigRequestBuilder
    ): SettableFuture<ConfigResponse> {
        Log.d(
            TAG,
            "fetch(user=${configs.userInfo}, createOdtId=${requestBuilder.createOdtId}, " +
                "createConfigId=${requestBuilder.createConfigId}, logger=${requestBuilder.logger})"
        )
        val future = SettableFuture<ConfigResponse>()
        executor.execute { future.set(ConfigResponse()) }
        return future
    }
}

class ConfigRequestBuilder(val logger: AdapterLogger, val user: UserInfo) {
    var createOdtId: Boolean = false
    var createConfigId: Boolean = false
}

/** A config: entries by key; a missing key gives the default. */
class ConfigResponse(private val entries: Map<String, ConfigValue> = emptyMap()) {
    fun get(key: String, default: ConfigValue): ConfigValue = entries[key] ?: default
}

/** One config entry's values; a missing or non-boolean value gives the default. */
class ConfigValue(private val values: Map<String, Any?>?) {
    fun get(key: String, default: Boolean): Boolean = values?.get(key) as? Boolean ?: default
}
