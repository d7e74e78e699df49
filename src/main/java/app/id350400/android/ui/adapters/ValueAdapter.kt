/*
 * Binds a list of dashboard values into rows of one layout, which must contain iv_image and
 * tv_title. Subclasses fix the layout and turn the tapped Value into their own callback arguments.
 */
package app.id350400.android.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.id350400.android.R
import app.id350400.android.network.models.asyncDashboard.Value
import app.id350400.android.utililty.ViewUtils
import coil.load

/**
 * Shows each value in the given item layout: its name or title, and its image where it has one.
 */
open class ValueAdapter(
    private val values: List<Value>,
    private val itemLayout: Int,
    private val onClick: (Value) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses the same anonymous holder, so viewType is ignored and the views are looked up
     * again on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val value = values[position]
        val ivImage = holder.itemView.findViewById<ImageView>(R.id.iv_image)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = value.name ?: value.title.rendered
        ViewUtils.visibleOnlyIf(ivImage, value.image_src != null)
        ivImage.load(value.image_src)
        // The listener is set again on every bind, so a recycled row reports the value it now
        // shows.
        holder.itemView.setOnClickListener { onClick(value) }
    }

    override fun getItemCount() = values.size
}
