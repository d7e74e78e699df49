/*
 * Shows categories in item_blog; a tap reports the id as text and the name, so id 3 named Travel
 * gives ("3", "Travel").
 */
package app.id350400.android.ui.adapters

import android.content.Context
import app.id350400.android.R
import app.id350400.android.network.models.asyncDashboard.Style
import app.id350400.android.network.models.asyncDashboard.Value

class BlogCategoriesAdapter(
    context: Context,
    categories: List<Value>,
    style: Style,
    onClick: (String, String?) -> Unit
) : ValueAdapter(categories, R.layout.item_blog, { onClick(it.id.toString(), it.name) })
