/*
 * Shows a web page inside the navigation screen. onCreateView only inflates the layout; once the
 * view exists, onViewCreated finds its web view and loads the url taken from the navigation
 * arguments.
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.briviza.paxexperiencenavigation.R

/**
 * Fragment that opens the url argument in an in-app web view; pages it links to open there too.
 */
internal class WebViewFragment : Fragment() {

    /**
     * Built from the fragment's arguments on first access, through fromBundle, which throws when
     * url is absent.
     */
    private val args: WebViewFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.web_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient()
            loadUrl(args.url)
        }
    }
}
