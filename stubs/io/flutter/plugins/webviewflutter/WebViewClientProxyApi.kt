// Stand-in for the Flutter webview_flutter plugin: messages keeps what Dart would be sent.
package io.flutter.plugins.webviewflutter

import android.webkit.*

class WebViewClientProxyApi {
    val messages = mutableListOf<List<Any>>()

    class WebViewClientImpl(val api: WebViewClientProxyApi) : WebViewClient() {
        companion object {
            fun request(client: WebViewClientImpl, view: WebView, request: WebResourceRequest) {
                client.api.messages.add(listOf(client, view, request))
            }

            fun certRequest(client: WebViewClientImpl, view: WebView, request: ClientCertRequest) {
                client.api.messages.add(listOf(client, view, request))
            }
        }
    }
}
