/*
 * Loads the booking page whose URL comes from the navigation arguments into a WebView with
 * JavaScript enabled, and shows its load progress on a progress bar and a spinner. Each progress
 * callback from the inner chrome client goes to updateProgress, which shows the bar while loading
 * and hides both indicators once the value reaches MAX_PROGRESS. The chrome client is attached in
 * onViewCreated and removed in onDestroyView.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.briviza.travelcompanion.R
import kotlinx.android.synthetic.main.fragment_travel_confirm_web_view.*

class TravelConfirmWebViewFragment : Fragment() {
  private val args: TravelConfirmWebViewFragmentArgs by navArgs()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_travel_confirm_web_view, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
    // another app.
    webView.webViewClient = WebViewClient()
    webView.webChromeClient = PaxWebChromeClient()
    webView.settings.apply {
      javaScriptEnabled = true
      javaScriptCanOpenWindowsAutomatically = true
    }
    webView.loadUrl(args.bookingUrl)

  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Removing the chrome client stops late progress callbacks from reaching updateProgress after
    // this fragment's views are gone.
    webView.webChromeClient = null

  }

  private fun updateProgress(value: Int) {
    progressBar.progress = value
    // A new load after a finished one, for example 100 then 10, makes the bar visible again, but
    // the spinner stays hidden.
    if (value < MAX_PROGRESS && progressBar.visibility != View.VISIBLE) {
      progressBar.visibility = View.VISIBLE
    }
    if (value >= MAX_PROGRESS) {
      progress_circular.visibility = View.GONE
      progressBar.visibility = View.GONE
    }
  }



  companion object {

    private const val MAX_PROGRESS = 100

  }

  private inner class PaxWebChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
      super.onProgressChanged(view, newProgress)
      updateProgress(newProgress)
    }
  }
}
