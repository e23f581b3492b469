package vn.zalnerel.smartkitchenmanager

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.Collections

/**
 * A kitchen server on 127.0.0.1 for the tests, reached through the "skm.server" setting: it answers
 * each call with the JSON set for its name (for a "DaPV" request, first under "name DaPV") and
 * keeps every request as "path body".
 */
class KitchenServer : Dispatcher() {
    val answers = Collections.synchronizedMap(mutableMapOf<String, String>())
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    fun start(): KitchenServer {
        server.dispatcher = this
        server.start()
        System.setProperty("skm.server", server.url("/").toString())
        return this
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        // The call name is the last path segment: "/C1/updatephucvu" gives "updatephucvu".
        val call = request.path!!.substringAfterLast('/')
        val body = request.body.readUtf8()
        requests.add("${request.path} $body")
        // A body containing "DaPV" first tries "name DaPV" and falls back to the plain name; an
        // unknown call gets a failure answer.
        val answer = (if (body.contains("\"DaPV\"")) answers["$call DaPV"] else null) ?: answers[call]
        return MockResponse().setBody(answer ?: """{"success": false, "message": "?"}""")
    }

    /**
     * The trailing space after the name keeps calls whose names share a prefix apart; the lock is
     * needed because iterating a synchronized list is not locked on its own.
     */
    fun sent(call: String): List<String> = synchronized(requests) { requests.filter { it.contains("/$call ") } }
}

fun prefs(): SharedPreferences =
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("Zalnerel_SKM", Context.MODE_PRIVATE)

/** Waits for the condition, letting the main looper run the answers that arrive meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(5000) {
    waitForIdle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
