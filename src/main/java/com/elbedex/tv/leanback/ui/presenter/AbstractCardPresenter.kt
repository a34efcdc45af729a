/*
 * Turns each item of a Leanback row into a card by routing it to one of eleven abstract bind
 * methods, chosen by the item's model type, while subclasses supply the card view through
 * onCreateView. onCreateViewHolder wraps that view in a plain ViewHolder. onBindViewHolder tests
 * the item's type and casts the held view to T, and unbinding does nothing. An item of none of the
 * listed types is bound to nothing, so a recycled card keeps whatever it last showed.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.content.Context
import android.view.ViewGroup
import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.Presenter
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.ContentItem
import com.elbedex.tv.leanback.model.DataBanner
import com.elbedex.tv.leanback.model.DataHome
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.DataStudios
import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title

/**
 * Base class for card presenters that hand each item type to its own bind method.
 *
 * Derived classes create the card view and bind the items to it.
 */
abstract class AbstractCardPresenter<T : BaseCardView> (context: Context,) :
    Presenter() {

    /**
     * Renames the getter on the JVM so it does not clash with the explicit getContext() below,
     * which would otherwise have the same signature.
     */
    @get:JvmName("context")
    val context = context

    fun getContext(): Context = context

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val cardView = onCreateView()
        return Presenter.ViewHolder(cardView)
    }

    /**
     * The checks run top to bottom and the first match wins; because T is erased, each cast to T
     * only checks at runtime that the view is a BaseCardView.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        if (item is Title){
            onBindViewHolder(item, viewHolder.view as T)
        }
        else if (item is ChannelTv){
            onBindViewHolderTV(item, viewHolder.view as T)
        }
        else if (item is ContentItem){
            onBindViewHolderEp(item, viewHolder.view as T)
        }
        else if (item is Setting){
            onBindViewHolderSetting(item, viewHolder.view as T)
        }
        else if (item is DataLiveTv){
            onBindViewHolderSport(item, viewHolder.view as T)
        }
        else if (item is DataBanner){
            onBindViewHolderBanner(item, viewHolder.view as T)
        }
        else if (item is ResultSearch){
            onBindViewHolderSearch(item, viewHolder.view as T)
        }
        else if (item is Subcat){
            onBindViewHolderSubcat(item, viewHolder.view as T)
        }
        else if (item is Movie){
            onBindViewHolderMovie(item, viewHolder.view as T)
        }
        else if (item is DataHome){
            onBindViewHolderSlider(item, viewHolder.view as T)
        } else if (item is DataStudios){
            onBindViewHolderStudios(item, viewHolder.view as T)
        }
    }

    /**
     * The card parameters accept null, but the dispatch above only passes items that passed an is
     * check, so they always arrive non-null.
     */
    abstract fun onBindViewHolderSearch(card: ResultSearch?, cardView: T)

    abstract fun onBindViewHolderEp(card: ContentItem?, cardView: T)

    abstract fun onBindViewHolderSetting(card: Setting?, cardView: T)
    abstract fun onBindViewHolderSport(card: DataLiveTv?, cardView: T)

    abstract fun onBindViewHolder(card: Title?, cardView: T)
    abstract fun onBindViewHolderSlider(card: DataHome?, cardView: T)
    abstract fun onBindViewHolderTV(card: ChannelTv?, cardView: T)
    abstract fun onBindViewHolderBanner(card: DataBanner?, cardView: T)
    abstract fun onBindViewHolderSubcat(card: Subcat?, cardView: T)
    abstract fun onBindViewHolderMovie(card: Movie?, cardView: T)
    abstract fun onBindViewHolderStudios(card: DataStudios?, cardView: T)


    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val cardView = viewHolder.view as T
        onUnbindViewHolder(cardView)
    }

    /**
     * Private and empty, so subclasses cannot hook into unbinding and bound views are not cleared
     * here.
     */
    private fun onUnbindViewHolder(cardView: T) {}

    /**
     * Called once per new view holder; the returned view is what every bind method later receives
     * as cardView.
     */
    protected abstract fun onCreateView(): T

    companion object {
        const val TAG = "AbstractCardPresenter"
    }
}
