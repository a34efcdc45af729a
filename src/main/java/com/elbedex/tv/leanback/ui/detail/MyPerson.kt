/*
 * Binds cast records to person cards in a RecyclerView, showing each person's English name,
 * character and thumbnail. Focus swaps the card background between the episode drawables. A click
 * opens PersonViewActivity with the person's id, name and thumbnail as extras. A null list yields
 * zero cards.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.CardPersons
import com.elbedex.tv.leanback.ui.person.PersonViewActivity
import com.squareup.picasso.Picasso

internal class MyPerson(
    val item: List<CardPersons>? = null,
    val context: Context
):RecyclerView.Adapter<MyPerson.ItemViewHolder>() {
    /**
     * Holds the four views of one layout_person card, looked up once when the holder is created.
     */
    internal class ItemViewHolder (view: View):RecyclerView.ViewHolder(view) {
        val txtPerson: TextView = view.findViewById(R.id.txt_name)
        val rolePerson: TextView = view.findViewById(R.id.txt_role)
        val itemPerson: ConstraintLayout =view.findViewById(R.id.view_bgPerson)
        val imagePerson: ImageView = view.findViewById(R.id.person_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view : View = LayoutInflater.from(parent.context).inflate(R.layout.layout_person,parent,false)
        return  ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (item != null) item.size else 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val name = item?.get(position)?.person_name_en
        val role = item?.get(position)?.person_character
        val image = item?.get(position)?.person_thumb
        // On a failed image load, placeholder_person is shown in place of the photo.
        Picasso.with(context).load(image).error(R.drawable.placeholder_person).into(holder.imagePerson)
        holder.txtPerson.text = name
        holder.rolePerson.text = role

        // Set again on each bind since cards are recycled; the lambda captures this row's
        // position.
        holder.itemPerson.setOnFocusChangeListener { view, b ->
            if (b){
                holder.itemPerson.setBackgroundDrawable(context.resources.getDrawable(R.drawable.episode_bg_focus))
            }else{
                holder.itemPerson.setBackgroundDrawable(context.resources.getDrawable(R.drawable.episode_bg))
            }
        }

        holder.itemPerson.setOnClickListener{
            // The id and thumbnail are read from the list when clicked, while name is the value
            // captured when the row was bound.
            val intent = Intent(context, PersonViewActivity::class.java)
            intent.putExtra("TITLE_ID_KEY",item?.get(position)?.person_id)
            intent.putExtra("TITLE_NAME",name)
           val personThumb = item?.get(position)?.person_thumb
            intent.putExtra("TITLE_THUMB",personThumb)
            context.startActivity(intent)
        }
    }

}
