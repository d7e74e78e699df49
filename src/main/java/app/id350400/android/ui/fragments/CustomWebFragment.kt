/*
 * Shows the page named by the "url" argument in a WebView, which is itself the fragment's view.
 * Setting a WebViewClient keeps followed links inside this view instead of handing them to another
 * app.
 */
package app.id350400.android.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

class CustomWebFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = WebView(requireContext()).apply {
        setBackgroundColor(Color.WHITE)
        webViewClient = WebViewClient()
        loadUrl(arguments?.getString("url") ?: "")
    }
}
