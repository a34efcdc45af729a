/*
 * Builds a card that cannot take focus itself, wraps the interest layout, and fills it from a
 * Title with a poster, a title and a synopsis. Binding loads the poster with Glide and sets the
 * favorite icon and label from is_favorite. It also wires two button rows: the play row starts
 * PlayerActivity with the title's type and content hash, and the add-list row sends a favorite
 * toggle through IsCallbackFavListener. The callback's result goes to checkStatusFav, which
 * repaints the icon and label of the clicked card. It uses the same drawable and string pairs as
 * the bind step.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.BaseCardView
import com.bumptech.glide.Glide
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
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
import com.elbedex.tv.leanback.ui.detail.IsCallbackFavListener
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

@Suppress("DEPRECATION")
class CardPresenterInterest(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    /**
     * Reassigned on every bind, so they hold the last-bound card's views; checkStatusFav looks up
     * the views of the card that was clicked.
     */
    var imgFavrite: ImageView? = null
    var textFavorite: TextView? = null
    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null)
        // The card itself can't take focus, so D-pad focus can land only on focusable views inside
        // the inflated layout, such as the two button rows.
        cardView.isFocusable = false

        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the layout root's own layout_* attributes are not applied
        // before the view is added to the card.
        val add = inflater.inflate(R.layout.layout_interest, null)

        cardView.addView(add)

        return cardView
    }

        /**
         * Runs again whenever a card view is reused for another Title, so each listener set below
         * replaces the earlier one and captures the newly bound card and cardView.
         */
        override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
                val imgPoster = cardView.findViewById<ImageView>(R.id.img_interest)

        val txtTitle = cardView.findViewById<TextView>(R.id.txt_title)
        val txtContent = cardView.findViewById<TextView>(R.id.txt_des)


        val playView = cardView.findViewById<LinearLayout>(R.id.play)
        val addListView = cardView.findViewById<LinearLayout>(R.id.add_list)
        imgFavrite = cardView.findViewById<ImageView>(R.id.imgFavrite)
        textFavorite = cardView.findViewById<TextView>(R.id.textFavorite)

        txtTitle.text = card?.title_name_en
        txtContent.text = card?.synopsis_th

            // Passed only to error(), so it appears only when the poster request fails.
            val placeholder = context.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

            Glide.with(context)
                .load(card?.poster)
                .error(placeholder)
                .into(imgPoster)


        // Only the value 1 counts as a favorite. With 1 the card shows the checked icon and the
        // remove label. With 0, any other number, a null field or a null card it shows the add
        // icon and the add label.
        if (card?.is_favorite == 1) {
            imgFavrite?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.icon_checked))
            textFavorite?.text = context.getString(R.string.remove_favorite)
        } else {
            imgFavrite?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.icon_add_playlist))
            textFavorite?.text = context.getString(R.string.add_favorite)

        }


        // Swaps the row's background between the focused and normal button drawables; the add-list
        // row below does the same.
        playView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                playView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.custom_button_focus))
            else {
                playView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.custom_button))
            }
        }

        playView.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
            }

            false

        })

        playView.setOnClickListener{
            val intent = Intent(context, PlayerActivity::class.java)
            // The extras are read from the bound card at click time, and CLICK_FROM is always
            // "play" from this row.
            intent.putExtra("TITLE_TYPE_KEY", card?.title_type)
            intent.putExtra("CLICK_FROM","play")
            intent.putExtra("URI_LINK_KEY", card?.content_hash)
            context.startActivity(intent)
        }

        addListView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                addListView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.custom_button_focus))
            else {
                addListView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.custom_button))
            }
        }

        addListView.setOnClickListener{
            // The session id is read from MenuActivity when the row is clicked, not when the card
            // is bound; a null card sends a null title id.
            favorite(MenuActivity.sessionId, card?.title_id, cardView)
        }
    }

    /**
     * Each call makes one toggle request with a new IsCallbackFavListener, and the outcome reaches
     * this card only through proceed or errors below.
     */
    private fun favorite(sessionId: String?, titleId: String?, cardView: BaseCardView) {
        val isCallbackFavListener = IsCallbackFavListener()
        isCallbackFavListener.isCallback(sessionId, titleId, object : IsCallbackFavListener.CallbackListener {
            override fun proceed(status: String?) {
                // The match is case-sensitive: only the exact status "added" marks the card as a
                // favorite. Any other text, including null, is treated as a removal and repaints
                // the card as not favorite.
                if (status.equals("added", false)) {
                    checkStatusFav(1, cardView)
                    Utils().showToast(context, "Added to Favorites")
                } else {
                    checkStatusFav(0, cardView)
                    Utils().showToast(context, "Removed from Favorites")
                }
            }

            // On failure the card's icon and label stay as they were; the message is only shown in
            // a toast and logged.
            override fun errors(message: String?) {
                Utils().showToast(context, "Error $message")
                Log.d("++ErrorConnectApi++", "Error $message")
            }
        })

    }

    /**
     * Mirrors the is_favorite branch of onBindViewHolder: 1 shows the checked icon and the remove
     * label, and any other value shows the add icon and the add label. It writes to locals found
     * in the given cardView, not to the fields of the same name.
     */
    private fun checkStatusFav(statusFav: Int, cardView: BaseCardView) {
        val imgFavrite = cardView.findViewById<ImageView>(R.id.imgFavrite)
        val textFavorite = cardView.findViewById<TextView>(R.id.textFavorite)
        if (statusFav == 1) {
            imgFavrite?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.icon_checked))
            textFavorite?.text = context.getString(R.string.remove_favorite)
        } else {
            imgFavrite?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.icon_add_playlist))
            textFavorite?.text = context.getString(R.string.add_favorite)
        }
    }



    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {


    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {

    }


}
