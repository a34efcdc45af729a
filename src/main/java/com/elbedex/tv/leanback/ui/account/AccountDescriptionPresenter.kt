/*
 * Renders an account's DataSum as the body of a Leanback details row and wires its four buttons.
 * onBindViewHolder looks up the child views through one shared AResourceCache, fills in the phone,
 * package, expiry and balance text, and attaches the click handlers. The coupon button opens a
 * dialog whose confirm button sends the trimmed code through payCoupons, and the result comes back
 * through CallBackSendPin as snackbars on the dialog's layout. The edit and buy buttons show
 * toasts, and the true money button opens an AlertDialog with a masked text field.
 */
package com.elbedex.tv.leanback.ui.account

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.leanback.widget.Presenter
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.DataSum
import com.elbedex.tv.leanback.model.Submit_Coupon
import com.elbedex.tv.leanback.model.hideKeyboard
import com.elbedex.tv.leanback.model.showSackBar
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountDescriptionPresenter(val mContext: Context) : Presenter() {
    /**
     * One cache serves every holder this presenter binds. It keeps entries only for the last root
     * view it was asked about, so binding a different holder clears it and runs findViewById
     * again.
     */
    private val aResourceCache = AResourceCache()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Because the parent is null, the layout_ attributes on the layout's root element are not
        // applied to the inflated view.
        var view = LayoutInflater.from(mContext).inflate(R.layout.detail_view_account, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // A lookup yields null when the layout has no view with that id, which is why all eight
        // views are nullable and used only through safe calls.
        val phone: TextView? = aResourceCache.getViewById(viewHolder.view, R.id.phone)
        val edit: AppCompatButton? = aResourceCache.getViewById(viewHolder.view, R.id.btn_edit)
        val Packages_exp: TextView? = aResourceCache.getViewById(viewHolder.view, R.id.Packages_exp)
        val Packages: TextView? = aResourceCache.getViewById(viewHolder.view, R.id.Packages)
        val Balance: TextView? = aResourceCache.getViewById(viewHolder.view, R.id.Balance)
        val btnCoupon: AppCompatButton? = aResourceCache.getViewById(viewHolder.view, R.id.btn_Coupon)
        val btnTrueMoney: AppCompatButton? = aResourceCache.getViewById(viewHolder.view, R.id.btn_trueMoney)
        val btnBuyPackage: AppCompatButton? = aResourceCache.getViewById(viewHolder.view, R.id.btn_buyPackage)

        // The edit button takes focus on every bind, so navigation in the row always starts from
        // it.
        edit?.requestFocus()
        // Any item other than a DataSum throws ClassCastException here. The full-width overview
        // presenter passes in the row's item, which AccountViewFragment builds from a DataSum.
        val dataSum: DataSum = item as DataSum

        phone?.text = dataSum.phone
        Packages_exp?.text = dataSum.user_package_time_left
        Packages?.text = dataSum.`package`
        Balance?.text = dataSum.user_money.toString()

        edit?.setOnClickListener {
            this@AccountDescriptionPresenter.mContext.showToast("Edit Password", Toast.LENGTH_SHORT)
        }

        btnCoupon?.setOnClickListener {
            // The coupon request uses the session id held on MenuActivity, not any value from the
            // bound DataSum.
            showDialogCoupon(MenuActivity.sessionId)
        }


        btnTrueMoney?.setOnClickListener {
            // The dialog is created and shown from inside the apply block once the input view and
            // both buttons are set; aAB ends up holding only the builder.
            val aAB = AlertDialog.Builder(this@AccountDescriptionPresenter.mContext).setTitle("True Money").apply {
                val input = EditText(this@AccountDescriptionPresenter.mContext)
                input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setView(input)
                setPositiveButton("YES") { dialog, which ->
                }
                setNegativeButton("NO") { dialog, which ->
                }.create().show()
            }
        }


        btnBuyPackage?.setOnClickListener {
            this@AccountDescriptionPresenter.mContext.showToast("Buy Package", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Builds a fresh dialog on every click. The window is sized to its content and centred, and
     * touches outside do not cancel it, so only the cancel button closes it. A successful submit
     * also leaves it open.
     */
    private fun showDialogCoupon(sSessionID: String) {
        val dialog = Dialog(this@AccountDescriptionPresenter.mContext)
        dialog.setContentView(R.layout.dialog_coupon)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            window.getDecorView().setBackgroundResource(android.R.color.transparent)
        }
        val layout = dialog.findViewById<CoordinatorLayout>(R.id.trueMoney_page)
        val edtPinCoupon: EditText = dialog.findViewById(R.id.pin_coupon)
        val btnConfirmCoupon: Button = dialog.findViewById(R.id.buttonConfirmCoupon)
        val btnCancelCoupon: Button = dialog.findViewById(R.id.buttonCancelCoupon)

        edtPinCoupon.nextFocusDownId = R.id.buttonConfirm
        btnConfirmCoupon.setOnClickListener {
            // A blank or whitespace-only code gets a field error and focus, and no request is
            // sent.
            if (edtPinCoupon.text.toString().trim().isEmpty()) {
                edtPinCoupon.error = "Serial Number required"
                edtPinCoupon.requestFocus()
                return@setOnClickListener
            }
            val callBack = object : CallBackSendPin {
                override fun onSuccess(status: String, section_id: String?, pinCode: String) {
                    // payCoupons always passes its non-null session id here, so every success
                    // shows the status text.
                    if (section_id != null) {
                        layout.showSackBar(status, "#00FF33")
                    }
                }

                override fun onError(message: String?) {
                    // Known server codes map to fixed texts. Any other non-null code shows empty
                    // text, and a null message shows nothing.
                    when (message) {
                        "coupon_nocode" -> {
                            layout.showSackBar("Coupon Code not sent!", "#E32F17")
                        }
                        "coupon_package_not_match" -> {
                            layout.showSackBar("Coupon does not match your current package!", "#E32F17")
                        }
                        "coupon_expired" -> {
                            layout.showSackBar("Coupon has expired!", "#E32F17")
                        }
                        "coupon_wrongpackage" -> {
                            layout.showSackBar("Coupon is not for this package!", "#E32F17")
                        }
                        "coupon_already_used" -> {
                            layout.showSackBar("Coupon has already been used!", "#E32F17")
                        }
                        "coupon_wrongcode" -> {
                            layout.showSackBar("Invalid Coupon Code!", "#E32F17")
                        }
                        else -> {
                            if (message != null) {
                                layout.showSackBar("", "#E32F17")
                            }
                        }
                    }
                }
            }
            payCoupons(MenuActivity.sessionId, edtPinCoupon.text.toString().trim(), callBack)

        }
        btnCancelCoupon.setOnClickListener {
            dialog.dismiss()
        }

        btnConfirmCoupon.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.hideKeyboard()
            }
        }

        dialog.show()
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, so the snackbar and toast
     * calls run on the UI thread. A transport failure only logs and toasts and never reaches
     * onCheckPin.
     */
    private fun payCoupons(section_id: String, serial_coupons: String, onCheckPin: CallBackSendPin) {
        PersonCategoryApi.PlayerCallApi.person_api.submitCoupon(section_id, serial_coupons).enqueue(object : Callback<Submit_Coupon> {
            override fun onFailure(call: Call<Submit_Coupon>, t: Throwable) {
                Log.d("Un connect+++++", "  " + t.message)
                this@AccountDescriptionPresenter.mContext.showToast("Error not connection", Toast.LENGTH_SHORT)
            }

            override fun onResponse(call: Call<Submit_Coupon>, response: Response<Submit_Coupon>) {
                var submitCouponStatus = response.body()?.status
                var messageCoupon = response.body()?.message


                // Success needs both an HTTP 2xx and a body status of exactly "success". Anything
                // else goes to onError with the body message, including a 2xx with another status.
                // An error response has no parsed body, so its message arrives as null and nothing
                // is shown.
                if (response.isSuccessful && submitCouponStatus == "success") {
                    onCheckPin.onSuccess(submitCouponStatus, section_id, serial_coupons)

                } else {
                    onCheckPin.onError(messageCoupon)
                }
            }


        })
    }


    /**
     * Lets the dialog react to the coupon result while payCoupons stays free of views. onSuccess
     * receives the status, the id that was sent and the code; onError receives the server message
     * or null.
     */
    interface CallBackSendPin {
        fun onSuccess(status: String, section_id: String?, pinCode: String)
        fun onError(message: String?)
    }

    /**
     * Nothing is released here. The click listeners set in onBindViewHolder stay on the views
     * until the next bind replaces them.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
