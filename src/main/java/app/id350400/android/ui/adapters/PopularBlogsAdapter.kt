/*
 * Shows popular posts in item_blog; a tap reports the post's id and rendered title.
 */
package app.id350400.android.ui.adapters

import app.id350400.android.R
import app.id350400.android.network.models.asyncDashboard.Value

class PopularBlogsAdapter(posts: List<Value>, onClick: (Int, String?) -> Unit) :
    ValueAdapter(posts, R.layout.item_blog, { onClick(it.id, it.title.rendered) })
