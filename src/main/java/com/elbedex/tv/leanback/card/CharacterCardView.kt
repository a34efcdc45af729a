/*
 * Card view for a person that inflates character_card into itself and recolors its primary text
 * when focus changes. updateUi fills in the person's English name and loads the thumbnail with
 * Glide.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.BaseCardView
import com.bumptech.glide.Glide
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.CardPersons

class CharacterCardView(context: Context?) :
    BaseCardView(context, null, R.style.CharacterCardStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.character_card, this)
        // The text view is looked up on each focus change: focused text takes colorPrimaryLight
        // and unfocused text colorGray.
        setOnFocusChangeListener{v, hasfocus ->
            val primaryText = findViewById<TextView>(R.id.primary_text)

            if(hasfocus){
                primaryText.setTextColor(resources.getColor(R.color.colorPrimaryLight))
            }else{
                primaryText.setTextColor(resources.getColor(R.color.colorGray))
            }
        }
        isFocusable = true
    }

    fun updateUi(card:CardPersons?) {
        val titleTextView = findViewById<TextView>(R.id.primary_text)
        val cardImageView = findViewById<ImageView>(R.id.main_image)

        titleTextView.text = card?.person_name_en

        // With a null thumb no load is started, and nothing clears the image view, so it keeps
        // whatever it showed before.
        if (card?.person_thumb != null) {
            Glide.with(this)
                .load(card.person_thumb)
                .into(cardImageView)
        }


    }

}
