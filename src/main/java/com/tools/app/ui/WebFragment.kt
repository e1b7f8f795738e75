package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a web-format document (html, htm, txt, xml) in a WebView. A file asked for before the view
 * exists is loaded when the view is created.
 */
class WebFragment : LoadFileFragment() {
    private var webView: WebView? = null
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).also { web ->
            web.settings.allowContentAccess = true
            web.settings.allowFileAccess = true
            web.webViewClient = WebViewClient()
            webView = web
            url?.let { web.loadUrl(it) }
        }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    override fun loadFile(url: String, format: String) {
        this.url = url
        webView?.loadUrl(url)
    }
}
