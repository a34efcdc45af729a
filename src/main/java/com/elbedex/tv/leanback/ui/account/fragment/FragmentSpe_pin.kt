/*
 * Asks for a PIN and, on confirm, compares the parsed number with a fixed code held in the click
 * handler. Empty input only prompts the user; a wrong number shows a toast, sets an inline error
 * and returns focus to the field. A match sets the shared Pagetest.showSpecialMov flag and
 * special_ID and shows a toast, but this fragment does not navigate anywhere.
 */
package com.elbedex.tv.leanback.ui.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.account.intText
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.page.special_ID

import kotlin.jvm.JvmStatic

class FragmentSpe_pin : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //#Pin
        val pin_Button = view.findViewById<Button>(R.id.buttonConfirmPin)
        val pin_Txt = view.findViewById<EditText>(R.id.pin_spacial)
        // Starts with focus in the PIN field so the user can type at once.
        pin_Txt.requestFocus()

        pin_Button.setOnClickListener {
            val pinTxt = pin_Txt.text

            // Only an exactly empty string counts as no input.
            if (pinTxt.toString() != "") {
                // The parsed value goes into the shared intText, not into a local variable.
                intText = Integer.parseInt(pinTxt.toString())
                if (intText == null  || intText != 1111) { //#Pin
                    showToast(requireActivity(), "Pin Code Not Correct", Toast.LENGTH_SHORT)
                    // The inline error comes from a string resource, while the toast text is
                    // hard-coded.
                    pin_Txt.error = getString(R.string.pincode_wrong)
                    pin_Txt.requestFocus()

                } else {
                    //#Pin Correct
                    Pagetest.showSpecialMov = true
                    special_ID = 0
                    showToast(requireActivity(), "SpecialPage open", Toast.LENGTH_SHORT)
                }
            }else{
                showToast(requireActivity(), "Please Enter Pin", Toast.LENGTH_SHORT)
            }
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_spe_pin, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance() =
                FragmentSpe_pin().apply {
                    // Attaches an empty arguments Bundle; nothing is read from it.
                    arguments = Bundle().apply {

                    }
                }
    }
}
