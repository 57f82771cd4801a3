/*
 * Posts conversation replies to the game's web API over HTTPS as a given user. Each call builds a
 * new Ktor client whose default request carries the token and user headers and the host built from
 * hostPrefix. The call then sends one JSON request and closes the client with use.
 */
package com.pz.life.android

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.ANDROID
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json

class WebApiClient(private val hostPrefix: String?, private val userId: String, private val token: String) {

    private fun createHttpClient(): HttpClient {
        return HttpClient(OkHttp) {
            install(Logging) {
                logger = Logger.ANDROID
                // Logs full requests and responses, including bodies.
                level = LogLevel.ALL
                // Keep the session token out of the logs
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }

            install(ContentNegotiation) {
                json()
            }

            defaultRequest {
                header(HttpHeaders.Authorization, "Token $token")
                header("User", userId)
                url {
                    protocol = URLProtocol.HTTPS
                    host = getHost()
                }
            }
        }
    }

    private fun getHost(): String {
        // A prefix "x" puts "x-" in front of the fixed host name, and null gives the fixed name
        // alone.
        val prefix = if (hostPrefix == null) "" else "$hostPrefix-"
        return "${prefix}webapi.game-backend.example"
    }

    suspend fun replyToConversation(conversationId: String, text: String): HttpResponse {
        // The client is closed once the response is returned, so every reply builds a new client.
        return createHttpClient().use {
            it.post {
                url.path("conversations/${conversationId}/messages")
                contentType(ContentType.Application.Json)
                // The ContentNegotiation plugin installed above serializes ConversationReply to
                // JSON.
                setBody(ConversationReply(text))
            }
        }
    }
}
