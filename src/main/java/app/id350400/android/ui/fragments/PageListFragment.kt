/*
 * Adds a list of the stored "more" pages below TitledFragment's title bar. The web view flag is
 * read from the default data once, when the view is built. A tap then opens a CustomWebFragment
 * when the flag is 1, or a DetailsFragment otherwise, and hands over the page's link, id and
 * title. This screen's own heading comes from its postTitle argument.
 */
package app.id350400.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.id350400.android.base.TitledFragment
import app.id350400.android.network.ApiData
import app.id350400.android.ui.activities.HomeActivity
import app.id350400.android.ui.adapters.HomePageListAdapter
import app.id350400.android.utililty.ViewUtils

/**
 * Every page that the home screen's "more" row stored, each opening as it does on the home screen.
 */
class PageListFragment : TitledFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = (super.onCreateView(inflater, container, savedInstanceState) as LinearLayout).apply {
        val apiData = ApiData.getInstance()
        val enableWebViewInterface = apiData.getDefaultData(context).theme?.app_settings?.cms_settings
            ?.enable_web_view_interface_bool
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = HomePageListAdapter(apiData.getMorePagesData(context)) { page ->
                val fragment = if (ViewUtils.isEnabled(enableWebViewInterface!!)) CustomWebFragment() else DetailsFragment()
                fragment.arguments = Bundle().apply {
                    putString("url", page.link)
                    putString("pageId", page.id.toString())
                    // The opened screen takes its heading from pageTitle.
                    putString("pageTitle", page.title.rendered)
                }
                (requireActivity() as HomeActivity).addFragment(fragment)
            }
        })
    }
}
