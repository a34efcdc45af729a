/*
 * Shows a change-password form for the session given in its arguments and submits it to the
 * server. onViewCreated reads the session ID, and only when it is present does editDetail clear
 * the three fields and wire the submit button. A click checks that the new and confirmed passwords
 * match before updatePass sends all three values. The reply either closes the screen with a toast
 * or shows the server message in a snackbar.
 */
package com.elbedex.tv.leanback.ui.account

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.UpdateUser
import com.elbedex.tv.leanback.model.showToast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentEdit : DialogFragment() {


    /**
     * Session ID taken from the arguments; when it is null the submit button never gets a handler.
     */
    private var section_id:String?=null
    /**
     * Reused for each of the three fields in turn during a submit click.
     */
    lateinit var editText: EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            section_id= it.getString(SECTIONID_KEY)
        }
        section_id?.let {
            editDetail(it)
        }
    }

    companion object {
        private const val SECTIONID_KEY = "section_id"
        private const val phoneid_KEY = "phoneid"
        /**
         * The session ID goes under SECTIONID_KEY, which onViewCreated reads back, and either ID
         * may be null.
         */
        fun newInstance(section_id:String?, phoneid:String?): FragmentEdit {
            return FragmentEdit().apply {
                arguments = Bundle().apply {
                    putString(SECTIONID_KEY,section_id)
                    putString(phoneid_KEY,phoneid)
                }
            }
        }
    }
    private fun editDetail(section_id:String) {
            requireView().findViewById<EditText>(R.id.oldPassword).setText("")
            requireView().findViewById<EditText>(R.id.editPassword).setText("")
            requireView().findViewById<EditText>(R.id.editConfirm).setText("")

        requireView().findViewById<Button>(R.id.submitPassword).setOnClickListener {

            editText = view?.findViewById(R.id.oldPassword) as EditText
            val oldPass: String = editText.text.toString()

            editText = view?.findViewById(R.id.editPassword) as EditText
            val pass: String = editText.text.toString()

            editText = view?.findViewById(R.id.editConfirm) as EditText
            val confirmPass: String = editText.text.toString()
            // Only equality of the new and confirmed values is checked here. On a mismatch the
            // error sits on the confirm field, which takes focus, and nothing is sent.
            if (pass != confirmPass){
                requireView().findViewById<EditText>(R.id.editConfirm).error = "Not match"
                requireView().findViewById<EditText>(R.id.editConfirm).requestFocus()
            } else{
                updatePass(section_id,oldPass,pass,confirmPass)
            }
        }

    }

    private fun updatePass(section_id:String,old_password:String,password:String,confirm:String){

        PersonCategoryApi.PlayerCallApi.person_api.userUpdatepass(section_id,old_password,password,confirm)
            .enqueue(object : Callback<UpdateUser?> {
                override fun onResponse(
                    call: Call<UpdateUser?>, response: Response<UpdateUser?>) {
                    // The reply can arrive after the fragment is detached, when requireActivity
                    // and requireView would throw.
                    if (!isAdded) return
                    val status = response.body()?.status
                    val message = response.body()?.message
                    // Success needs both an HTTP success code and a body status of ok. For
                    // example, HTTP 200 with status fail goes to the snackbar branch.
                    if (response.isSuccessful && response.body()?.status == "ok"){
                        requireActivity().showToast("Password Updated Successfully",Toast.LENGTH_LONG)
                        // No back-stack entry was added for this fragment, so back press finishes
                        // the hosting activity.
                        requireActivity().onBackPressed()
                        Log.d("UpdatePassword++", message.toString())
                    } else {
                        // The snackbar text is the server message, anchored on the page's root
                        // layout.
                        val snackbar = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.editpage),message.toString(),Snackbar.LENGTH_LONG)
                        snackbar.view.setBackgroundColor(Color.parseColor("#E32F17"))
                        snackbar.show()
                    }
                }
                // Network failures are only logged.
                override fun onFailure(call: Call<UpdateUser?>, t: Throwable) {
                    Log.d("UpdatePassword++", "" + t.message)
                }
        })

    }
}
