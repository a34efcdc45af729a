/*
 * Presents person cards: onCreateView supplies the view, onCreateViewHolder wraps it, and every
 * bound item is handed to the single abstract bind method, while unbinding does nothing.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.content.Context
import android.view.ViewGroup
import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.Presenter
import com.elbedex.tv.leanback.model.CardPersons

/**
 * Base class for presenters of person cards.
 *
 * Derived classes create the card view and bind the items to it.
 */
abstract class AbstractCharacterCardPresenter<T : BaseCardView> (context: Context,) :
    Presenter() {

    val context = context

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val cardView = onCreateView()
        return Presenter.ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        // The cast makes CardPersons the only accepted item type; any other item throws
        // ClassCastException here.
        onBindViewHolder(item as CardPersons, viewHolder.view as T)
    }

    abstract fun onBindViewHolder(card: CardPersons?, cardView: T)

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val cardView = viewHolder.view as T
        onUnbindViewHolder(cardView)
    }

    /**
     * Private and empty, so unbinding leaves the card's content in place.
     */
    private fun onUnbindViewHolder(cardView: T) {}

    protected abstract fun onCreateView(): T

    companion object {
        private val TAG = AbstractCharacterCardPresenter::class.java.simpleName
    }
}
