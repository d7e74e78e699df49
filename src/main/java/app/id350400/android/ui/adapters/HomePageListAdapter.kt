/*
 * Shows pages in item_blog and passes the whole tapped Value on.
 */
package app.id350400.android.ui.adapters

import app.id350400.android.R
import app.id350400.android.network.models.asyncDashboard.Value

class HomePageListAdapter(pages: List<Value>, onClick: (Value) -> Unit) :
    ValueAdapter(pages, R.layout.item_blog, onClick)
