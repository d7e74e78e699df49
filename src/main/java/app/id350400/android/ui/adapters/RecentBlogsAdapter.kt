/*
 * Shows recent posts in item_recent_blog; a tap reports the id as text, such as "31", with the
 * rendered title.
 */
package app.id350400.android.ui.adapters

import app.id350400.android.R
import app.id350400.android.network.models.asyncDashboard.Style
import app.id350400.android.network.models.asyncDashboard.Value

class RecentBlogsAdapter(posts: List<Value>, style: Style, onClick: (String, String?) -> Unit) :
    ValueAdapter(posts, R.layout.item_recent_blog, { onClick(it.id.toString(), it.title.rendered) })
