/*
 * Binds a possibly null list of packages to RecyclerView rows built from layout_package, showing
 * each package's English name, price and description. A row whose current flag is 1 gets a
 * highlighted background. If that package can be bought, its button also shows the extend label. A
 * package_status of 0 hides the button. Clicking a visible button passes that package to the
 * optional listener.
 */
package com.elbedex.tv.leanback.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.Datapack

class PackageAdapter(private val itempack: List<Datapack>?,private val context: Context,private val listener: ((Datapack) -> Unit)? = null ) : RecyclerView.Adapter<PackageAdapter.PackageViewHolder>(){

    class PackageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val buypackage: TextView = view.findViewById(R.id.buy_package)
        val packageName: TextView = view.findViewById(R.id.PackageName)
        val price: TextView = view.findViewById(R.id.Price)
        val packagetitle: TextView = view.findViewById(R.id.PackageTitle)
        val current_package: FrameLayout = view.findViewById(R.id.view_current_package)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_package, parent, false)
        return PackageViewHolder(adapterLayout)
    }
    /**
     * A null list counts as zero rows, so RecyclerView never asks for a bind and the !! below
     * never meets a null list.
     */
    override fun getItemCount() = itempack?.size ?: 0
    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val item = itempack!![position]
        val dataContext = holder.itemView.context
        val current = item.current
        val package_status = item.package_status
        holder.packageName.text = item.package_name_en
        // The price is shown in its plain toString form, with no currency sign or formatting
        // added.
        holder.price.text = item.package_price.toString()
        holder.packagetitle.text = item.package_desc_en
        if(current==1){
            holder.current_package.setBackgroundResource(R.drawable.custom_button_highlight)
        }
        if(package_status==0){
            // INVISIBLE rather than GONE keeps the space the button takes in the row.
            holder.buypackage.visibility = View.INVISIBLE
        }else{
            // For example, current 1 with status 1 gives a highlighted row whose button reads the
            // extend string, while current 0 leaves the layout's own button text.
            if(current==1){
                holder.buypackage.text =dataContext.getString(R.string.extend)
            }
            holder.buypackage.setOnClickListener {
                listener?.invoke(item)
            }
        }
    }
}
