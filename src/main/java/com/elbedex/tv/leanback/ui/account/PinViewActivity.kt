/*
 * Asks for a PIN. When the entered number equals the constant in the code, it sets
 * PageHome.showSpecialMov and closes; otherwise it shows a toast and puts an error on the field.
 */
package com.elbedex.tv.leanback.ui.account

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.page.PageHome

class PinViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_view)
        val button = findViewById<Button>(R.id.buttonConfirmPin)
        button.setOnClickListener {

            val pin1 = findViewById<EditText>(R.id.pin_spacial)
            val text = pin1.text

            // An empty field gets a prompt without parsing, and non-empty text is parsed into the
            // shared intText.
            if (text.toString() != "") {
                intText = text.toString().toInt()
                // toInt drops leading zeros, so the comparison is on the numeric value, not the
                // typed text.
                if (intText != 1111) {
                    showToast("Pin Code Not Correct", Toast.LENGTH_SHORT)
                    findViewById<EditText>(R.id.pin_spacial).error = getString(R.string.pincode_wrong)
                    findViewById<EditText>(R.id.pin_spacial).requestFocus()
                }
                else {
                    PageHome.showSpecialMov = true
                    showToast("SpecialPage open", Toast.LENGTH_SHORT)
                    finish()
                }
            } else {
                showToast("Please Enter Pin", Toast.LENGTH_SHORT)
            }
        }
    }
}
