package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import gyshile.shaders.R
import model.Mod

/** Type 1 rows show a mod (title and picture), type 0 rows a file (its name). */
class ModsAdapter(val items: List<Any>, val onClick: (Int) -> Unit, val type: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.activity_list_item, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val picture = holder.itemView.findViewById<ImageView>(android.R.id.icon)
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
        holder.itemView.findViewById<TextView>(android.R.id.text1).text =
            if (item is Mod) item.title else (item as String).substringAfterLast('/')
        picture.visibility = if (type == 1) View.VISIBLE else View.GONE
        if (item is Mod) Picasso.get().load(item.imageUrl).placeholder(R.drawable.mod_placeholder).into(picture)
    }
}
