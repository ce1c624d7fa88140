/*
 * Tests the request, response and URL-signing classes of this package under Robolectric. The first
 * test serves three paths from a loopback HttpServer and sends one CustomStringRequest per path
 * through a real Volley queue. It then pumps the main looper until every path has a stored result.
 * The second test calls parseNetworkResponse and getResponseString directly with hand-built
 * responses, including a streamed body and a stream that fails. The third test compares UrlSigner
 * output with fixed signatures.
 */
package video.resources.clock.comm

import android.os.Looper
import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.Volley
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CommTest {
    /**
     * The non-ASCII characters make a decode with the wrong charset produce a different string, so
     * equality proves the charset was honoured.
     */
    private val text = "Grüße, € "

    @Test
    fun fetchesTextWithTheResponseCharset() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (status, type, body) = when (exchange.requestURI.path) {
                "/utf16" -> Triple(200, "UTF-16", text.toByteArray(Charsets.UTF_16))
                "/unknown" -> Triple(200, "x-unknown", "plain".toByteArray())
                else -> Triple(404, "UTF-8", "missing".toByteArray())
            }
            exchange.responseHeaders.add("Content-Type", "text/plain; charset=$type")
            // The headers, with the exact body length, must be sent before the body is written.
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication())
        val results = mutableMapOf<String, Any>()
        for (path in listOf("utf16", "unknown", "missing")) {
            val url = "http://127.0.0.1:${server.address.port}/$path"
            val request = CustomStringRequest(Request.Method.GET, url,
                { results[path] = it }, { results[path] = it })
            assertFalse(request.shouldCache())
            queue.add(request)
        }
        val deadline = System.currentTimeMillis() + 10000
        // Volley delivers results on the main looper, which Robolectric keeps paused, so idle()
        // runs the posted deliveries. The 10 s deadline keeps a lost callback from hanging the
        // test.
        while (results.size < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        queue.stop()
        server.stop(0)
        assertEquals(text, results["utf16"])
        assertEquals("plain", results["unknown"])
        // The 404 reaches the error listener as a VolleyError, not as the text "missing".
        assertTrue(results["missing"] is com.android.volley.VolleyError)
    }

    @Test
    fun readsAStreamedResponseWhole() {
        val body = text.repeat(200)
        val stream = ByteArrayInputStream(body.toByteArray(Charsets.UTF_16BE))
        val headers = listOf(Header("Content-Type", "text/plain; charset=UTF-16BE"))
        // The data bytes differ from the stream's contents, so a match with body shows the stream
        // was read to its end instead of using data.
        val response = CustomNetworkResponse(200, "data".toByteArray(), stream, false, 0, headers)
        val request = CustomStringRequest(Request.Method.GET, "http://127.0.0.1/", {}, {})
        assertEquals(body, request.parseNetworkResponse(response).result)
        // When the stream is null, the result is empty even though data holds bytes.
        assertEquals("", CustomStringRequest.getResponseString(CustomNetworkResponse("data".toByteArray(), null)))
        try {
            CustomStringRequest.getResponseString(null)
            throw AssertionError("null response accepted")
        } catch (expected: IllegalArgumentException) {
        }
        // The stream returns ten 'a' characters and then throws IOException, so parsing must
        // report failure rather than a partial string.
        val failing = object : InputStream() {
            var left = 10
            override fun read() = if (left-- > 0) 'a'.code else throw IOException("reset")
        }
        assertFalse(request.parseNetworkResponse(CustomNetworkResponse("data".toByteArray(), failing)).isSuccess)
    }

    @Test
    fun eachSignerSignsWithItsOwnKey() {
        val url = "https://maps.example.com/maps/api/geocode/json?address=Berlin"
        val first = UrlSigner("--__ECAw_r8BAgME-P8Afw==")
        val second = UrlSigner("YW5vdGhlci1zZWNyZXQtaw==")
        // The two signers get the same URL and client but different keys, so the two different
        // expected signatures show that each signer uses its own key.
        assertEquals("$url&client=clientID&signature=-btIY4XZuBhZqQPGVFg9rqwgjHY=", first.signRequest(url, "clientID"))
        assertEquals("$url&client=clientID&signature=pEMPfbBNqVUKqFWRWNotOlOLCzI=", second.signRequest(url, "clientID"))
        // An already percent-encoded query is signed and returned unchanged, with client and
        // signature appended.
        val encoded = "https://maps.example.com/maps/api/geocode/json?address=New%20York%2C%20NY"
        assertEquals("$encoded&client=clientID&signature=-B9kuJFddRsQxcP-_z2IKYos5so=", first.signRequest(encoded, "clientID"))
    }
}
