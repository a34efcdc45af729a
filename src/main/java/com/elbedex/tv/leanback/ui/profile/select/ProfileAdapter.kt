/*
 * Binds a list of profiles to portrait cards in a RecyclerView, loading each avatar with Picasso
 * and passing card and edit-button taps to the click listener. A FocusChangeHandler on each card's
 * selectable area drives scale animations and swaps the add entry's icon between its focused and
 * unfocused drawables. It also records the focused adapter position and, when focus moves to
 * another card, requests partial rebinds with a Boolean payload that the payload overload of
 * onBindViewHolder handles.
 */
package com.elbedex.tv.leanback.ui.profile.select

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ProfileDetail
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class ProfileAdapter(private val profileList: List<ProfileDetail>,
                     private val context: Context,
                     private val gridItemClickListeners: ExistingUserGridItemClickListener
): RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    /**
     * Adapter position of the card that last gained focus; it starts at 0, so the first focus
     * landing on position 0 triggers no rebind.
     */
    private var focusedItemPosition: Int = 0

    class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageview_card: CircleImageView
        var button_edit_profile_pic: Button
        var textview_card_title: AppCompatTextView
        var ll_profile_pic: LinearLayout
        var ll_select_profile_pic: LinearLayout

        init {
            imageview_card = itemView.findViewById(R.id.imageview_card)
            button_edit_profile_pic = itemView.findViewById(R.id.button_edit_profile_pic)
            textview_card_title = itemView.findViewById(R.id.textview_card_title)
            ll_profile_pic = itemView.findViewById(R.id.ll_profile_pic)
            ll_select_profile_pic = itemView.findViewById(R.id.ll_select_profile_pic)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_card_select_portrait_layout,parent,false)
        return ProfileViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profile = profileList[position]

        holder.ll_select_profile_pic.tag = profile.profile_id
        // Reset to transparent on every bind, since holders are reused across positions.
        holder.ll_select_profile_pic.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent))

        // The "Add Profile" card is a placeholder entry with the id 99999999
        if (profile.profile_name.equals("Add Profile") && profile.profile_id == ProfileActivity.ADD_PROFILE_ID) {
            holder.button_edit_profile_pic.visibility = View.INVISIBLE
        }
        // The add entry gets the unfocused add icon, and an ordinary profile gets its
        // profile_image file name appended to the avatar base URL; an entry that matches only one
        // of the two add conditions gets no image load.
        if (profile.profile_name.equals("Add Profile") && profile.profile_id == ProfileActivity.ADD_PROFILE_ID) {
            Picasso.with(context)
                .load(R.drawable.add_circle_unfocused)
                .into(holder.imageview_card)
        } else if (!profile.profile_name.equals("Add Profile") && profile.profile_id != ProfileActivity.ADD_PROFILE_ID) {
            Picasso.with(context)
                .load(Uri.parse("https://cdn.example/images/avatars/" + profile.profile_image))
                .into(holder.imageview_card)
        }


        // A new handler is built on each bind and reinstalls listeners on the card's descendants,
        // replacing those from the holder's previous binding.
        val focusChangeHandler = FocusChangeHandler(holder.ll_select_profile_pic)
        holder.textview_card_title.text = profile.profile_name
        focusChangeHandler.setFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val prevFocus: Int = focusedItemPosition
                focusedItemPosition = holder.absoluteAdapterPosition

                // For example, moving focus from position 0 to 2 rebinds position 0 with payload
                // false and position 2 with payload true, which reaches the payload overload
                // rather than a full bind.
                if (prevFocus != focusedItemPosition) {
                    notifyItemChanged(prevFocus, false)
                    notifyItemChanged(focusedItemPosition, true)
                }

                val animationro = AnimationUtils.loadAnimation(context, R.anim.scale_in_15)
                holder.ll_select_profile_pic.startAnimation(animationro)
                // fillAfter keeps the card at its scaled size after the animation ends.
                animationro.fillAfter = true
                if (profile.profile_name.equals("Add Profile") && profile.profile_id == ProfileActivity.ADD_PROFILE_ID) {
                    Picasso.with(context)
                        .load(R.drawable.add_circle_focused)
                        .into(holder.imageview_card)
                }

            } else {

                val animationro = AnimationUtils.loadAnimation(context, R.anim.scale_out_15)
                holder.ll_select_profile_pic.startAnimation(animationro)
                animationro.fillAfter = true
                if (profile.profile_name.equals("Add Profile") && profile.profile_id == ProfileActivity.ADD_PROFILE_ID) {
                    Picasso.with(context)
                        .load(R.drawable.add_circle_unfocused)
                        .into(holder.imageview_card)
                }

            }
        }

        // Taps on the picture and on the edit button hand the bound profile to the listener.
        holder.ll_profile_pic.setOnClickListener {
            gridItemClickListeners.onItemClick(profile)
        }

        holder.button_edit_profile_pic.setOnClickListener {
            gridItemClickListeners.onItemEditClick(profile)
        }

    }

    override fun onBindViewHolder(
        holder: ProfileViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val profile = profileList[position]

        // Without a payload, the superclass delegates to the full onBindViewHolder; with one, only
        // the edit button is touched, and the avatar and listeners stay as they are.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read, as the focus flag sent by notifyItemChanged.
            val focused: Boolean = payloads[0] as Boolean
            val addProfileName: String = "Add Profile"
            if ((profile.profile_name.equals(addProfileName)||profile.profile_id==ProfileActivity.ADD_PROFILE_ID)) {
                if (profile.profile_name.equals(addProfileName) && profile.profile_id == ProfileActivity.ADD_PROFILE_ID) {
                    holder.button_edit_profile_pic.visibility = View.INVISIBLE
                }
            }

        }

    }

    override fun getItemCount(): Int {
        // Counts every entry in the list, including the add entry when it is present.
        return profileList.size
    }

}
