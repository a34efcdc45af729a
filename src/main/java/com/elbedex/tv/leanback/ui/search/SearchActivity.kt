/*
 * Full-screen search screen that places SearchFragment and SearchFragmentExt in two containers and
 * shares one text field between them. Each edit of three or more characters is pushed as the same
 * string to whichever listeners have registered through setOnDataListener and
 * setOnDataListenerExt. Speech recognition results for REQUEST_CODE_STT are written into the field
 * and flow through the same watcher. Handler callbacks are cleared on pause.
 */
package com.elbedex.tv.leanback.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R

class SearchActivity : FragmentActivity() {
    /**
     * Both listeners stay null until registered; text typed before that is silently not delivered.
     */
    private var dataFromActivityToFragment: DataFromActivityToFragment? = null
    private var dataFromActivityToFragmentExt: DataFromActivityToFragmentExt? = null

    var mLastKeyDownTime: Long = 0
    interface DataFromActivityToFragment {
        fun sendData(data: String?)
    }
    interface DataFromActivityToFragmentExt {
        fun sendDataExt(data: String?)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_search)
        val sendToSearchFragment = SearchFragment()
        // commit() schedules the transaction, so the fragments attach after onCreate returns
        // rather than immediately.
        fragmentReplacer(findViewById<FrameLayout>(R.id.fragment_search).id, sendToSearchFragment)

        val sendToSearchFragmentExt = SearchFragmentExt()
        fragmentReplacer(findViewById<FrameLayout>(R.id.fragment_search_external).id, sendToSearchFragmentExt)

        findViewById<TextView>(R.id.back).setOnClickListener { onBackPressed() }

        // Edit text on create
        val editText = findViewById<EditText>(R.id.et_text_input)
        // The keyboard is shown only if the focus request succeeded; otherwise it is hidden for
        // this window.
        editText.requestFocus()
        if (editText.isFocused) {
            val mgr: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        } else {
            // Hide keyboard if it is not focused
            val mgr: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.hideSoftInputFromWindow(editText.windowToken, 0)
        }


        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            // Shorter text is not forwarded, so fragments never see queries under three
            // characters.
            override fun afterTextChanged(query: Editable) {
                if (query.length >= 3) {
                    dataFromActivityToFragment?.sendData(query.toString())
                    dataFromActivityToFragmentExt?.sendDataExt(query.toString())
                }
            }
        })
    }

    /**
     * Replaces any earlier listener; only one receiver per channel is kept.
     */
    fun setOnDataListener(dataFromActivityToFragment: DataFromActivityToFragment) {
        this.dataFromActivityToFragment = dataFromActivityToFragment
    }
    fun setOnDataListenerExt(dataFromActivityToFragmentExt: DataFromActivityToFragmentExt) {
        this.dataFromActivityToFragmentExt = dataFromActivityToFragmentExt
    }

    /**
     * Replaces whatever fragment the container holds, so repeated calls do not stack fragments.
     */
    private fun fragmentReplacer(layout: Int, fragment: Fragment) {
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(layout, fragment)
        transaction.commit()
    }
    companion object {
        /**
         * Request code that onActivityResult matches to speech recognition results.
         */
        private const val REQUEST_CODE_STT = 1
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_STT ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // RecognizerIntent orders results by confidence, so element 0 is the best
                    // match.
                    val result: List<String>? = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (!result.isNullOrEmpty()) {
                        val spokenText = result[0]
                        val editText = findViewById<EditText>(R.id.et_text_input)
                        // setText fires the text watcher, so spoken text of three or more
                        // characters is forwarded like typed text.
                        editText.setText(spokenText)
                    }
                }

        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back also goes through onBackPressed here before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed()
        }
        return super.onKeyDown(keyCode, event)
    }

    var pressedTime: Long = 0

    override fun onPause() {
        // Drops all pending callbacks and messages so nothing posted to mHandler runs while
        // paused.
        mHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }
    private val mHandler = Handler()
}
