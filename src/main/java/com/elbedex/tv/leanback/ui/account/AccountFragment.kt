/*
 * Account screen built as a plain fragment. It fetches the user summary, the favourite titles and
 * the favourite live channels for the section id in its arguments, then fills in the layout and
 * two horizontal lists from the responses. Each Retrofit callback returns early once the
 * fragment's view is gone. The summary callback is also what attaches the handlers for edit,
 * coupon, true money and buy package, so those buttons do nothing until an "ok" summary arrives.
 * Coupon and true money codes are entered in dialogs, submitted, and reported through
 * CallBackSendPin, and a pending true money payment is checked again until it settles. The
 * fragment can also compare the app's build number with the server's, download a newer APK into
 * app-specific external storage and hand it to the package installer.
 */
package com.elbedex.tv.leanback.ui.account

import android.animation.ObjectAnimator
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.ViewPropertyTransition
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.IOnBackPressed
import com.elbedex.tv.leanback.ilnterface.TogglePinView
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.Paytm
import com.elbedex.tv.leanback.model.Submit_Coupon
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.TvChannel
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.checkVersion
import com.elbedex.tv.leanback.model.hideKeyboard
import com.elbedex.tv.leanback.model.showDialog
import com.elbedex.tv.leanback.model.showSackBar
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.LanguageLocale
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.packages.BuyPackageActivity
import com.elbedex.tv.leanback.ui.player.tv.TVP2PPlayerActivity
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the VOD language from the latest successful account summary for the whole process. It
 * stays empty until accountDetails first writes it.
 */
var langplayer:String = ""
/**
 * The property already compiles to a JVM setter named setLangplayer, so this function needs a
 * different JVM name to avoid a signature clash. Kotlin callers still call it as setLangplayer.
 */
@JvmName("langplayer") fun setLangplayer(value: String) { langplayer = value }

class AccountFragment : Fragment(), IOnBackPressed {
    /**
     * Inflated once per fragment instance, so a later onCreateView on the same instance returns
     * the same view object instead of inflating again.
     */
    private var viewContext: View? = null
    lateinit var btnMxPlayer: AppCompatButton
    lateinit var btnSetLangPlayer: AppCompatButton
    lateinit var btnSoundFormat: AppCompatButton
    /**
     * Copied from the companion once, when the fragment is constructed. A listener registered
     * later through setTogglePinViewListener is not seen by instances that already exist.
     */
    var togglePinView: TogglePinView? = togglePinViews
    /**
     * Read from the arguments in onViewCreated. When it is absent, none of the three requests is
     * made.
     */
    private var section_id: String? = null
    private var rvCH: RecyclerView? = null
    private var rvVOD: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (viewContext == null) {
            viewContext = inflater.inflate(R.layout.fragment_account, container, false)
        }
        return viewContext
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LanguageLocale(context).loadLocale()
        rvVOD = view.findViewById(R.id.rvVOD)
        rvCH = view.findViewById(R.id.rvCH)
        arguments?.let {
            section_id = it.getString(SECTIONID_KEY)
        }
        // The three requests run in parallel and their callbacks can arrive in any order. Each
        // callback touches only its own part of the layout, so the order does not matter.
        section_id?.let {
            accountDetails(it)
            callfavorite(it)
            callfavoriteChannel(it)
        }
        // All four action buttons share one focus effect: on focus the background is multiplied
        // with colorPrimary, and on focus loss with colorButtonNormal, so the tint always follows
        // the current focus state.
        requireView().findViewById<AppCompatButton>(R.id.btn_edit)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<AppCompatButton>(R.id.btn_edit)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY
                    )
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btn_edit)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorButtonNormal),
                        PorterDuff.Mode.MULTIPLY
                    )
            }
        }
        // Same focus tint as the edit button.
        requireView().findViewById<AppCompatButton>(R.id.btn_Coupon)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<AppCompatButton>(R.id.btn_Coupon)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY
                    )
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btn_Coupon)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorButtonNormal),
                        PorterDuff.Mode.MULTIPLY
                    )
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_trueMoney)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<AppCompatButton>(R.id.btn_trueMoney)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY
                    )
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btn_trueMoney)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorButtonNormal),
                        PorterDuff.Mode.MULTIPLY
                    )
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_buyPackage)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<AppCompatButton>(R.id.btn_buyPackage)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY
                    )
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btn_buyPackage)
                    .background.setColorFilter(
                        this.resources.getColor(R.color.colorButtonNormal),
                        PorterDuff.Mode.MULTIPLY
                    )
            }
        }
    }

    /**
     * Loads the favourite live channels. A "success" body with a channel list installs a new
     * adapter on rvCH and hides no_listCH, while a "success" body with no list shows the
     * placeholder instead. Any other status or an HTTP error leaves both untouched, and a
     * transport failure shows only a toast.
     */
    private fun callfavoriteChannel(section_id: String) {
        val callLiveTvChannel = PlayerApi.PlayerCallApi.player_api.tv_chanlist(section_id, "livetv-favorites", false)
        callLiveTvChannel.enqueue(object : Callback<TvChannel> {
            override fun onFailure(call: Call<TvChannel>, t: Throwable) {
                Utils().showToast(context, t.message)
            }

            override fun onResponse(call: Call<TvChannel>, response: Response<TvChannel>) {
                // Fragment.view is null once the view has been destroyed, and requireView would
                // then throw for a response that arrives late.
                if (view == null) return
                val stCH = response.body()?.status
                val newCh = response.body()?.data?.channels
                if (response.isSuccessful && stCH.equals("success")) {
                    // Only a null list shows the placeholder. An empty list still makes rvCH
                    // visible with zero items.
                    if (newCh != null) {
                        requireView().findViewById<LinearLayout>(R.id.no_listCH).visibility =
                            View.GONE
                        rvCH?.visibility = View.VISIBLE
                        rvCH?.apply {
                            // The layout manager and adapter are rebuilt on every response, so a
                            // repeated call replaces the previous list instead of appending to it.
                            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                            adapter = FavoriteCHAdapter(activity!!, newCh)
                            setHasFixedSize(true)
                            // Keeps up to 100 off-screen item views bound instead of returning
                            // them to the recycled pool.
                            setItemViewCacheSize(100)
                        }
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.no_listCH).visibility =
                            View.VISIBLE
                        rvCH?.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun callfavorite(section_id: String) {
        val callMovieList = MovieCategoryApi.MovieCategory.movieType_api.movieCategory(section_id, "mylist", 20)
        callMovieList.enqueue(object : Callback<MovieType> {
            override fun onResponse(call: Call<MovieType>, response: Response<MovieType>) {
                if (view == null) return
                val stCat = response.body()?.status
                val cats = response.body()?.data?.result_cats
                // When the status is not "ok", neither the list nor the placeholder changes
                // visibility.
                if (response.isSuccessful && stCat.equals("ok")) {
                    // Only categories with at least one title count, and only the first of them is
                    // shown. For example, with category A holding no titles and B holding titles x
                    // and y, the list shows x and y. A null titles list counts as empty.
                    val cat = cats?.filter { it.titles?.isNotEmpty() ?: false }
                    val newCat = cat?.firstOrNull()?.titles
                    // newCat is null when the body had no categories or none of them had titles,
                    // and in that case no_listVOD is shown.
                    if (newCat != null) {
                        rvVOD?.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.no_listVOD).visibility = View.GONE
                        rvVOD?.apply {
                            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                            adapter = FavoriteAdapter(activity!!, newCat)
                            setHasFixedSize(true)
                            setItemViewCacheSize(100)
                        }
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.no_listVOD).visibility =
                            View.VISIBLE
                        rvVOD?.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(call: Call<MovieType>, t: Throwable) {
                Utils().showToast(context, t.message)
            }
        })
    }

    /**
     * Loads the account summary. Only when the HTTP call succeeds and the status is "ok" with data
     * present does it fill in the profile texts, store the VOD language and attach the button
     * handlers; any other outcome leaves the inflated layout as it was.
     */
    fun accountDetails(section_id: String) {
        val callss = PersonCategoryApi.PlayerCallApi.person_api.callSummary(section_id)
        callss.enqueue(object : Callback<Summary> {
            override fun onFailure(call: Call<Summary>, t: Throwable) {
                // If the view is already gone, the elvis return leaves onFailure without making a
                // toast.
                Toast.makeText(view?.context ?: return, t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                if (view == null) return
                val summary = response.body()
                if (response.isSuccessful) {
                    val sum = summary?.data
                    if (summary?.status == "ok") {
                        sum?.let {
                            // Every lookup is null-safe, so a layout without one of these ids
                            // skips that field instead of failing.
                            requireView().findViewById<TextView>(R.id.Phone)?.text = sum.phone
                            requireView().findViewById<TextView>(R.id.Email)?.text = sum.email
                            requireView().findViewById<TextView>(R.id.Packages)?.text = sum.`package`
                            requireView().findViewById<TextView>(R.id.Packages_exp)?.text =
                                sum.user_package_time_left
                            requireView().findViewById<TextView>(R.id.Balance)?.text =
                                sum.user_money.toString()
                            // Overwrites the process-wide langplayer on every successful load.
                            setLangplayer(sum.vod_language.toString())
                            // A missing or empty reseller contact hides both the reseller box and
                            // its text view.
                            if (sum.reseller_contact != null && sum.reseller_contact!!.isNotEmpty()) {
                                requireView().findViewById<TextView>(R.id.resellercontact)?.text =
                                    sum.reseller_contact
                            } else {
                                beGone(requireView().findViewById(R.id.boxReseller))
                                beGone(requireView().findViewById(R.id.resellercontact))
                            }
                            // The coupon and true money dialogs submit with the section id this
                            // summary was loaded for, while buy package and edit pass
                            // MenuActivity.sessionId under "Session_ID".
                            requireView().findViewById<AppCompatButton>(R.id.btn_Coupon)
                                ?.setOnClickListener { showDialogCoupon(section_id) }
                            requireView().findViewById<AppCompatButton>(R.id.btn_trueMoney)
                                ?.setOnClickListener { showDialogTrueMoney(section_id) }
                            requireView().findViewById<AppCompatButton>(R.id.btn_buyPackage)
                                ?.setOnClickListener {
                                    val intent = Intent(it.context, BuyPackageActivity::class.java)
                                    intent.putExtra("Session_ID", MenuActivity.sessionId)
                                    it.context.startActivity(intent)
                                }
                            // The edit button gets focus only after the summary has arrived.
                            requireView().findViewById<AppCompatButton>(R.id.btn_edit)
                                ?.requestFocus()
                            requireView().findViewById<AppCompatButton>(R.id.btn_edit)
                                ?.setOnClickListener {
                                    val intent = Intent(it.context, EditViewActivity::class.java)
                                    intent.putExtra("Session_ID", MenuActivity.sessionId)
                                    // The phone number sent to the edit screen is the one from
                                    // this summary, captured when the handler is set.
                                    intent.putExtra("Phone_ID", sum.phone)
                                    it.context.startActivity(intent)
                                }
                        }
                    }
                }
            }
        })
    }

    // Coupon dialog
    private fun showDialogCoupon(sectionId: String) {
        // Every call builds a new dialog on the view's context. Touches outside do not cancel it,
        // so only the cancel button closes it, even after a successful submit.
        val dialog = Dialog(view?.context as Context)
        dialog.setContentView(R.layout.dialog_coupon)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            window.decorView.setBackgroundResource(android.R.color.transparent)
        }

        // Snackbars from both callbacks are anchored to this layout inside the dialog.
        val layout = dialog.findViewById<CoordinatorLayout>(R.id.trueMoney_page)
        val updatePin: EditText = dialog.findViewById(R.id.pin_coupon) as EditText
        val buttonConfirm: Button = dialog.findViewById(R.id.buttonConfirmCoupon) as Button
        val buttonCancel: Button = dialog.findViewById(R.id.buttonCancelCoupon) as Button
        // Moving down from the code field goes straight to the confirm button.
        updatePin.nextFocusDownId = buttonConfirm.id
        buttonConfirm.setOnClickListener {
            // Blank or whitespace-only input shows the Serial_C_required error on the field and
            // sends nothing.
            if (updatePin.text.toString().trim().isEmpty()) {
                updatePin.error = this.getString(R.string.Serial_C_required)
                updatePin.requestFocus()
            } else {
                val onCheckPin: CallBackSendPin = object : CallBackSendPin {
                    override fun onSuccess(status: String, section_id: String?, pinCode: String) {
                        // payCoupons passes its non-null sectionId, so every success shows the
                        // status.
                        section_id?.let { showSackBar(layout, status, "#00FF33") }
                    }

                    override fun onError(message: String?) {
                        // A null message shows nothing. A known code shows its fixed text, and any
                        // other code shows empty text in the error colour.
                        message?.let {
                            showSackBar(
                                layout,
                                when (it) {
                                    "coupon_expired" -> "Coupon has expired!"
                                    "coupon_wrongcode" -> "Invalid Coupon Code!"
                                    "coupon_package_not_match" -> "Coupon does not match your current package!"
                                    "coupon_nocode" -> "Coupon Code not sent!"
                                    "coupon_wrongpackage" -> "Coupon is not for this package!"
                                    "coupon_already_used" -> "Coupon has already been used!"
                                    else -> ""
                                },
                                "#E32F17"
                            )
                        }
                    }
                }
                payCoupons(sectionId, updatePin.text.toString().trim(), onCheckPin)
            }
        }
        buttonCancel.setOnClickListener { dialog.dismiss() }
        buttonConfirm.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyboard(v)
            }
        }
        dialog.show()
    }

    // Pay money
    private fun payCoupons(section_id: String, serial_coupons: String, onCheckPin: CallBackSendPin) {
        // Submits a coupon for the given section id. Success needs an HTTP 2xx and a body status
        // equal to "success". Everything else calls onError with the body message, which is null
        // when there is no body, as for any error response. A transport failure logs and toasts
        // and never calls onCheckPin.
        val service = PersonCategoryApi.PlayerCallApi.person_api
        val callApi = service.submitCoupon(section_id, serial_coupons)
        callApi.enqueue(object : Callback<Submit_Coupon> {
            override fun onResponse(call: Call<Submit_Coupon>, response: Response<Submit_Coupon>) {
                val stPayment = response.body()?.status
                val data = response.body()?.message
                if (response.isSuccessful && stPayment != null && stPayment == "success") {
                    onCheckPin.onSuccess(stPayment, section_id, serial_coupons)
                } else {
                    onCheckPin.onError(data)
                }
            }

            override fun onFailure(call: Call<Submit_Coupon>, t: Throwable) {
                Log.d("Un connect+++++", "  ${t.message}")
                showToast(view?.context, "Error not connection", Toast.LENGTH_SHORT)
            }
        })
    }
    // TrueMoney Dialog

    private fun showDialogTrueMoney(sessionId: String) {
        // Same dialog set-up as the coupon dialog, but with the dialog_truemoney layout and its
        // own ids. A successful submit starts status checks instead of closing the dialog.
        val dialog = Dialog(view?.context as Context)
        dialog.setContentView(R.layout.dialog_truemoney)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            window.decorView.setBackgroundResource(android.R.color.transparent)
        }
        val layout = dialog.findViewById<CoordinatorLayout>(R.id.trueMoney_page)
        val updatePin: EditText = dialog.findViewById(R.id.pin_tm) as EditText
        val buttonConfirm: Button = dialog.findViewById(R.id.buttonConfirm) as Button
        val buttonCancel: Button = dialog.findViewById(R.id.buttonCancel) as Button
        updatePin.nextFocusDownId = buttonConfirm.id
        buttonConfirm.setOnClickListener {
            if (updatePin.text.toString().trim().isEmpty()) {
                // An empty code shows Serial_N_required on the field and sends nothing.
                updatePin.error = this.getString(R.string.Serial_N_required)
                updatePin.requestFocus()
            } else {
                val listenerSendPin: CallBackSendPin = object : CallBackSendPin {
                    override fun onSuccess(status: String, section_id: String?, pinCode: String) {
                        // A successful submit does not settle the payment yet. checkTrueMoney then
                        // checks its status with the same id and code and reports into this
                        // dialog's layout.
                        section_id?.let { checkTrueMoney(layout, it, pinCode) }
                    }

                    override fun onError(message: String?) {
                        message?.let {
                            // Unlike in the coupon dialog, the server message is shown as it is,
                            // without mapping.
                            showSackBar(layout, it, "#E32F17")
                        }
                    }
                }
                payTrueMoney(sessionId, updatePin.text.toString().trim(), listenerSendPin)
            }
        }
        buttonCancel.setOnClickListener { dialog.dismiss() }
        buttonConfirm.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyboard(v)
            }
        }

        dialog.show()
    }

    // Pay money
    private fun payTrueMoney(section_id: String, pinCode: String, onCheckPin: CallBackSendPin) {
        // Sends the true money code through buytm. The success rule and failure handling match
        // payCoupons: only an HTTP 2xx with status "success" reaches onSuccess, together with the
        // id and code that were sent.
        val service = PersonCategoryApi.PlayerCallApi.person_api
        val callApi = service.buytm(section_id, pinCode)
        callApi.enqueue(object : Callback<Paytm> {
            override fun onResponse(call: Call<Paytm>, response: Response<Paytm>) {
                val stPayment = response.body()?.status
                val data = response.body()?.message

                if (response.isSuccessful && stPayment != null && stPayment == "success") {
                    onCheckPin.onSuccess(stPayment, section_id, pinCode)
                } else {
                    onCheckPin.onError(data)
                }
            }

            override fun onFailure(call: Call<Paytm>, t: Throwable) {
                Log.d("Un connect+++++", "  ${t.message}")
                showToast(view?.context, "Error not connection", Toast.LENGTH_SHORT)
            }
        })
    }

    /**
     * Result hooks shared by the two payment flows. onSuccess gets the body status, the id that
     * was sent and the code; onError gets the server message or null.
     */
    interface CallBackSendPin {
        fun onSuccess(status: String, section_id: String?, pinCode: String)
        fun onError(message: String?)
    }

    // Check trueMoney
    internal fun checkTrueMoney(viewDialog: View, section_id: String, pinCode: String) {
        // Checks the status of one true money code. "success" shows the status and stops, and
        // "pending" shows an indefinite "Pending..." snackbar and schedules another call of this
        // method. Any other status maps NUMBER_INVALID and ALREADY_USED to fixed texts and
        // everything else to empty text. An HTTP error or a transport failure toasts and ends the
        // checks. For example, the sequence pending, pending, success makes three requests.
        val service = PersonCategoryApi.PlayerCallApi.person_api
        val callApi = service.checktm(section_id, pinCode)
        callApi.enqueue(object : Callback<Paytm> {
            override fun onResponse(
                call: Call<Paytm>,
                response: Response<Paytm>
            ) {
                val status = response.body()?.status
                // A new snackbar is made for every response but shown only in the pending branch,
                // where the timer dismisses it before the next request.
                val mcoda = Snackbar.make(
                    viewDialog,
                    "Pending...",
                    Snackbar.LENGTH_INDEFINITE
                )
                val data = response.body()?.message
                val message: String =
                    if (data == "NUMBER_INVALID") "Invalid TM Code!" else if (data == "ALREADY_USED") "TM Code already used!" else ""
                if (response.isSuccessful) {
                    if (status.equals("success")) {
                        mcoda.dismiss()
                        // status!! cannot fail here, because equals("success") has just returned
                        // true.
                        showSackBar(viewDialog, status!!, "#00FF33")
                    } else if (status.equals("pending")) {
                        mcoda.view.setBackgroundColor(Color.parseColor("#576D9E"))
                        mcoda.show()
                        // Ask again after 5 seconds while the payment is still pending
                        object : CountDownTimer(5000, 1) {
                            override fun onTick(millisUntilFinished: Long) {}
                            override fun onFinish() {
                                mcoda.dismiss()
                                checkTrueMoney(viewDialog, section_id, pinCode)
                            }
                        }.start()
                    } else {
                        mcoda.dismiss()
                        showSackBar(viewDialog, message, "#E32F17")
                    }
                } else {
                    showToast(view?.context, "Error not connection", Toast.LENGTH_SHORT)
                }
            }

            override fun onFailure(call: Call<Paytm>, t: Throwable) {
                Log.d("Un connect+++++", "  ${t.message}")
                showToast(view?.context, "Error not connection", Toast.LENGTH_SHORT)
            }
        })
    }

    /**
     * Compares this build's number with app_leanback_version for the session and, when the
     * server's number is higher, offers to download the APK from app_leanback_apk_url. For
     * example, "1.4.12" gives 12: a server value of "15" opens the dialog, while "12" shows the
     * already-latest toast. A non-numeric part makes toLong throw, and a transport failure is
     * ignored.
     */
    private fun checkVersion(version_code: String) {
        // Versions are compared as numbers (the build after the last dot) so that "10" ranks above "9".
        val currentVersion = version_code.substringAfterLast(".").toLong()
        val callGetData = CheckVersion.UserApiUtils.check_api.Checkversions(MenuActivity.sessionId)
        callGetData.enqueue(object : Callback<checkVersion> {
            override fun onResponse(call: Call<checkVersion>, response: Response<checkVersion>) {
                if (view == null) return
                val stCheck = response.body()?.status
                if (response.isSuccessful) {
                    if (stCheck.equals("ok")) {
                        val dataR = response.body()?.data?.app_leanback_version
                        val newVersion = dataR?.toLong()
                        Log.e("Versions", "Current: $currentVersion New Version: $newVersion")
                        if (currentVersion < newVersion!!) {
                            showDialog(
                                view?.context,
                                getString(R.string.new_version),
                                getString(R.string.you_want_to_download)
                            ) { dialog, _ ->
                                run {
                                    dialog.dismiss()
                                    // The URL is read from the same response at click time, so it
                                    // is the one that came with the version that was compared.
                                    val apkUrl = response.body()!!.data.app_leanback_apk_url
                                    downloadDialog(apkUrl)
                                }
                            }
                        } else {
                            showToast(context as Context, "Already last version!", Toast.LENGTH_SHORT)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<checkVersion>, t: Throwable) {
            }
        })
    }

    /**
     * Shows a horizontal progress dialog that cannot be cancelled and starts the download; DoAsync
     * dismisses it in onPostExecute. The bar's max is 24 and its progress is set in whole
     * megabytes, so a 24 MB file fills it.
     */
    internal fun downloadDialog(apkUrl: String?) {
        val dialog = ProgressDialog(activity)
        dialog.isIndeterminate = false
        dialog.setMessage(getString(R.string.download_update))
        dialog.setCancelable(false)
        dialog.max = 24
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setProgressDrawable(resources.getDrawable(R.drawable.redprogressbar))
        dialog.show()
        DoAsync(apkUrl, dialog).execute()
    }
    // Download file

    inner class DoAsync(val apkUrl: String?, val dialog: ProgressDialog) : AsyncTask<Void, Void, Void>() {
        /**
         * Runs on a background thread. It opens a GET connection, copies the body into the file in
         * 1024-byte chunks and updates the bar before each write. An IOException stops the copy
         * and shows "Update error!", and onPostExecute still runs afterwards.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val url = URL(apkUrl)
                Log.d("URL", url.toString())
                // Precondition: apkUrl must be an https URL, since the connection is cast to
                // HttpsURLConnection.
                val c = url.openConnection() as HttpsURLConnection
                val PATH = Environment.DIRECTORY_DOWNLOADS
                c.requestMethod = "GET"
                c.doOutput = false
                c.connect()
                // The APK goes to this app's external Downloads dir under elbedex/app.apk, and
                // each download overwrites the previous file. onPostExecute rebuilds this same
                // path, so both places must change together.
                val pathfile: File = File(context?.getExternalFilesDir(PATH), "elbedex")
                Log.d("pathfile", "$pathfile")
                // mkdirs creates the directory on the first download and leaves it untouched when
                // it already exists.
                pathfile.mkdirs()
                val outputFile: File = File(pathfile, "app.apk")
                Log.d("outputFile", "$outputFile")
                val fos: FileOutputStream = FileOutputStream(outputFile)
                val mInput: InputStream = c.inputStream
                var buffer: ByteArray = ByteArray(1024)
                var bufferLength: Int = 0
                while (true) {
                    Log.d("Dooooo", "Doooo")
                    bufferLength = mInput.read(buffer)
                    if (bufferLength == -1) {
                        Log.d("while", "whileeeee")
                        break
                    }
                    // Progress is the size written so far, before this chunk, in whole MB by
                    // integer division. After 5,500,000 bytes it is 5,500,000 / 1024 = 5371, and
                    // 5371 / 1024 = 5.
                    val fileSizeInMB: Int = (outputFile.length() / 1024 / 1024).toInt()
                    dialog.progress = fileSizeInMB
                    Log.d("fileSizeInMB", "$fileSizeInMB")
                    fos.write(buffer, 0, bufferLength)
                }
                fos.close()
                Log.d("fos", "$fos")
                mInput.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // Toasts must be made on the UI thread, so the message is posted through the
                // activity. If the fragment is already detached, nothing is shown.
                activity?.runOnUiThread { context?.let { toast(it, "Update error!") } }
            }
            return null
        }

        /**
         * Runs on the UI thread after the copy, whether or not it succeeded, and dismisses the
         * dialog in every case.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val PATH = Environment.DIRECTORY_DOWNLOADS
            // The install step runs only on API 24 (Android 7.0) and later. On older versions the
            // file is downloaded but no installer is opened.
            val pathfile: File? = context?.getExternalFilesDir(PATH)
            var outputFile: File?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    outputFile = File(pathfile, "elbedex/app.apk")
                } catch (e: IOException) {
                    outputFile = null
                    e.printStackTrace()
                }
                if (context != null && outputFile != null) {
                    // The file is shared through a FileProvider whose authority is the package
                    // name plus ".provider", which must match the provider declared in the
                    // manifest. The grant flags let the installer open the URI.
                    val uri: Uri = FileProvider.getUriForFile(
                        view?.context as Context,
                        "${(view?.context as Context).packageName}.provider",
                        outputFile
                    )
                    Log.d("pathfile", "$uri")
                    val intent: Intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    startActivity(intent)
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Replaces the main_fragment container with frag under tag and adds the change to the back
     * stack, so Back returns to the current screen. The count is read before the commit, so the
     * logged number does not include this entry.
     */
    private fun showFragment(frag: Fragment, tag: String?) {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        val back = activity?.supportFragmentManager?.backStackEntryCount
        if (transaction != null) {
            transaction
                .replace(R.id.main_fragment, frag, tag)
                .addToBackStack(null)
                .commit()
            Log.d("Number", back.toString())
        }
    }

    companion object {
        /**
         * Static, so a single listener is shared by all instances and outlives any one fragment;
         * each new instance copies it into togglePinView.
         */
        var togglePinViews: TogglePinView? = null

        fun setTogglePinViewListener(toggleListener: TogglePinView) {
            togglePinViews = toggleListener
        }

        private val togglePinViewListener: TogglePinView?
            get() = togglePinViews

        private const val SECTIONID_KEY = "section_id"
        /**
         * A null section_id is stored as it is, and onViewCreated then makes no requests.
         */
        fun newInstance(section_id: String?): AccountFragment {
            val fragment = AccountFragment()
            val args = Bundle()
            args.putString(SECTIONID_KEY, section_id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Horizontal list of favourite titles. A null list shows zero items.
     */
    private class FavoriteAdapter(val context: Context, val item: List<Title>?) :
        RecyclerView.Adapter<FavoriteAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.image_fav_custom, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return item?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.title_name.text = item?.get(position)?.title_name_en
            holder.country.text = item?.get(position)?.country
            val defaultIcon: Drawable? = context.resources?.getDrawable(
                R.drawable.ic_launcher_foreground, null
            )
            // Posters are resized to 150 by 180 dp converted to pixels, with the launcher
            // foreground as the error image.
            @Suppress("DEPRECATION")
            Picasso.with(context).load(item?.get(position)?.poster)
                .resize(Utils().convertDpToPixel(context, 150), Utils().convertDpToPixel(context, 180))
                .error(defaultIcon).into(holder.image_poster)
            val exclusiveTag = item?.get(position)?.exclusive_tag
            // Each badge is made visible and loaded whenever its tag is anything other than an
            // empty string.
            if (exclusiveTag != "") {
                beVisible(holder.imageExclusive)
                Glide.with(context).load(exclusiveTag).into(holder.imageExclusive)
            } else {
                beGone(holder.imageExclusive)
            }
            val recommendedTag = item?.get(position)?.recommended_tag
            if (recommendedTag != "") {
                beVisible(holder.imageRecommende)
                Glide.with(context).load(recommendedTag).into(holder.imageRecommende)
            } else {
                beGone(holder.imageRecommende)
            }
            // Focus scales the card up and darkens the info strip, and losing focus scales it back
            // and restores the colours. fillAfter keeps the final scale once each animation ends.
            holder.background.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    holder.info.setBackgroundColor(v.resources.getColor(R.color.color_tint_dark))
                    val animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_tv)
                    holder.background.startAnimation(animation)
                    animation.fillAfter = true
                } else {
                    holder.info.setBackgroundColor(v.resources.getColor(R.color.default_background))
                    holder.background.setBackgroundColor(v.resources.getColor(R.color.transparent))
                    val animation = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv)
                    holder.background.startAnimation(animation)
                    animation.fillAfter = true
                }
            }
            holder.background.setOnClickListener {
                val titleType = item?.get(position)?.title_type
                // Titles whose type equals "xxx" go straight to PlayerActivity with their content
                // hash; every other title opens DetailViewActivity by title id.
                if (titleType == "xxx") {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("TITLE_TYPE_KEY", titleType)
                    intent.putExtra("CLICK_FROM", "play")
                    intent.putExtra("URI_LINK_KEY", item?.get(position)?.content_hash)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, DetailViewActivity::class.java)
                    val titleId = item?.get(position)?.title_id
                    intent.putExtra("TITLE_ID_KEY", titleId)
                    context.startActivity(intent)
                }
            }
        }

        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title_name: TextView = view.findViewById(R.id.title_name)
            val country: TextView = view.findViewById(R.id.country)
            val image_poster: ImageView = view.findViewById(R.id.image_poster)
            val imageRecommende: ImageView = view.findViewById(R.id.imageRecommende)
            val imageExclusive: ImageView = view.findViewById(R.id.imageExclusive)
            val background = view.findViewById<LinearLayout>(R.id.container)
            val info = view.findViewById<LinearLayout>(R.id.info)
        }
    }

    private class FavoriteCHAdapter(val context: Context, val item: List<ChannelTv>?) :
        RecyclerView.Adapter<FavoriteCHAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_tv, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return item?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // An is_favorite of 0 picks ic_favorite_black_24dp; any other value, including a
            // missing one, picks ic_favorite2_black_24dp.
            val isfav = item?.get(position)?.is_favorite
            if (isfav == 0) {
                holder.favch.setImageResource(R.drawable.ic_favorite_black_24dp)
            } else {
                holder.favch.setImageResource(R.drawable.ic_favorite2_black_24dp)
            }
            val defaultIcon: Drawable? = context.resources?.getDrawable(
                R.drawable.ic_launcher_foreground, null
            )
            // Fades each loaded icon in from fully transparent over 500 ms. The channel drawable
            // shows while loading and the launcher foreground on error.
            val animator = ViewPropertyTransition.Animator { view ->
                view.alpha = 0f
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
                    duration = 500
                }.start()
            }
            val option = GenericTransitionOptions.with<Drawable>(animator)
            Glide.with(holder.itemView.context).load(item?.get(position)?.channel_icon)
                .placeholder(R.drawable.channel).error(defaultIcon).transition(option).into(holder.imageCh)
            holder.background.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    val animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_tv)
                    holder.background.startAnimation(animation)
                    animation.fillAfter = true
                } else {
                    val animation = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv)
                    holder.background.startAnimation(animation)
                    animation.fillAfter = true
                }
            }
            holder.background.setOnClickListener {
                // The position is captured when the item is bound, and that channel's id and
                // English name are passed to the player together with fixed mode and category
                // values.
                val intent = Intent(context, TVP2PPlayerActivity::class.java)
                intent.putExtra("channel_id", item?.get(position)?.channel_id)
                intent.putExtra("channel_name", item?.get(position)?.channel_name_en)
                intent.putExtra("user_mode", "1")
                intent.putExtra("cat_position", "0")
                context.startActivity(intent)
            }
        }

        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val favch: ImageView = view.findViewById(R.id.favch)
            val imageCh: ImageView = view.findViewById(R.id.imvTv)
            val background = view.findViewById<LinearLayout>(R.id.layout)
        }
    }
}
