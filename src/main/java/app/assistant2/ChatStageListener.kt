/*
 * Overwrites one shared string as OkHttp reports each phase of a call. The usual order is dns,
 * connect, tls, headers, then await_response. A reused connection skips dns, connect and tls, so
 * the value reflects only the last phase reached.
 */
package app.assistant2

import android.util.Log
import okhttp3.Call
import okhttp3.EventListener
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.atomic.AtomicReference

// Records which network stage the chat request has reached.
class ChatStageListener(private val stage: AtomicReference<String>) : EventListener() {
    override fun requestHeadersStart(call: Call) {
        stage.set("headers")
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        // Set only after the whole body is written, so a failure while sending leaves headers as
        // the last stage.
        stage.set("await_response")
        Log.d("BackendNetwork", "operation=chat phase=body_sent")
    }

    override fun dnsStart(call: Call, domainName: String) {
        stage.set("dns")
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        stage.set("connect")
    }

    override fun secureConnectStart(call: Call) {
        stage.set("tls")
    }
}
