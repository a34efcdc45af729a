/*
 * Supplies CharacterCardView cards to AbstractCharacterCardPresenter and binds each person card by
 * passing it, possibly null, to the view's updateUi.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.content.Context
import com.elbedex.tv.leanback.card.CharacterCardView
import com.elbedex.tv.leanback.model.CardPersons

/**
 * A card presenter used to show person cards.
 */
class CharacterCardPresenter(mContext: Context) : AbstractCharacterCardPresenter<CharacterCardView>(mContext) {


    override fun onCreateView(): CharacterCardView {
        // Built from the context given at construction, not the parent's.
        return CharacterCardView(context)
    }



    override fun onBindViewHolder(card: CardPersons?, cardView: CharacterCardView) {
        cardView.updateUi(card)
    }


}
