/*
 * Shows list rows in two modes picked by type. With 0, items are file URL strings shown by their
 * last path segment. Otherwise they are Mod objects shown with a title and a Picasso picture, with
 * the placeholder shown first. A tap reports the row's adapter position to onClick.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import gyshile.shaders.R
import model.Mod

class ModsAdapter(val items: List<Any>, val onClick: (Int) -> Unit, val type: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.activity_list_item, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        val title = row.findViewById<TextView>(android.R.id.text1)
        // The position is read at tap time, so a row reused for another item reports its current
        // place.
        row.setOnClickListener { onClick(holder.bindingAdapterPosition) }
        if (type == 0) {
            title.text = (items[position] as String).substringAfterLast('/')
            return
        }
        val mod = items[position] as Mod
        title.text = mod.title
        Picasso.get().load(mod.imageUrl).placeholder(R.drawable.mod_placeholder).into(row.findViewById<ImageView>(android.R.id.icon))
    }
}
