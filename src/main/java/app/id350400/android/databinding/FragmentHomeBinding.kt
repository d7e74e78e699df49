/*
 * Holds the home screen's views, each found once by id in the inflated fragment_home layout: the
 * title bar, the pull-to-refresh wrapper, the loading placeholder, the timeout image, the section
 * container and the social icon row with its icons. Every id must exist in the layout, because
 * each lookup is assigned to a non-null property and a missing view makes construction fail.
 */
package app.id350400.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import app.id350400.android.R
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * What view binding would generate for res/layout/fragment_home.xml.
 */
class FragmentHomeBinding private constructor(override val root: View) : ViewBinding {
    val amsTitleBar: AMSTitleBar = root.findViewById(R.id.ams_title_bar)
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
    val shimmerViewContainer: ShimmerFrameLayout = root.findViewById(R.id.shimmer_view_container)
    val ivTimeout: ImageView = root.findViewById(R.id.iv_timeout)
    val llContainer: LinearLayout = root.findViewById(R.id.ll_container)
    /**
     * The row that holds the eight icons below, so it can be hidden as a whole.
     */
    val llSocialIcons: LinearLayout = root.findViewById(R.id.ll_social_icons)
    val ivFacebook: ImageView = root.findViewById(R.id.iv_facebook)
    val ivGoogle: ImageView = root.findViewById(R.id.iv_google)
    val ivLinkedin: ImageView = root.findViewById(R.id.iv_linkedin)
    val ivInstagram: ImageView = root.findViewById(R.id.iv_instagram)
    val ivTwitter: ImageView = root.findViewById(R.id.iv_twitter)
    val ivPinterest: ImageView = root.findViewById(R.id.iv_pinterest)
    val ivYoutube: ImageView = root.findViewById(R.id.iv_youtube)
    val ivTumblr: ImageView = root.findViewById(R.id.iv_tumblr)

    companion object {
        // The constructor is private, so every binding is built here; passing false for
        // attachToParent leaves adding the view to the caller.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent))
    }
}
