/*
 * Full-screen screen for one person: it shows the name and photo passed in the intent, then loads
 * the person's details through PersonViewModel. Each detail result sets the subtitle and rebuilds
 * the titles grid fragment from the result's titles. A back label finishes the screen like the
 * back key.
 */
package com.elbedex.tv.leanback.ui.person

import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.squareup.picasso.Picasso

class PersonViewActivity : FragmentActivity() {
    private var personId: Int? = null
    private var personThumb: String? = null
    private var personName: String? = null
    private var personSubtitle: String? = null
    private var pViewModel: PersonViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_person_view)

        // A missing id extra gives 0, so personId is never null and the personId!! in callData
        // cannot throw.
        personId = intent.getIntExtra("TITLE_ID_KEY", 0)
        // A missing extra yields null, which the TextView shows as empty text.
        personName = intent.getStringExtra("TITLE_NAME")
        personThumb = intent.getStringExtra("TITLE_THUMB")
        findViewById<TextView>(R.id.text_primary).text = personName
        // If loading the thumbnail fails, the placeholder_person drawable is shown instead.
        Picasso.with(applicationContext)
            .load(personThumb)
            .error(R.drawable.placeholder_person)
            .into(findViewById<ImageView>(R.id.image_person))

        callData()


        findViewById<TextView>(R.id.back).setOnClickListener {
            onBackPressed();
        }
    }

    private fun callData() {
        // Precondition: MenuActivity.sessionId must already be set; a null value throws a
        // NullPointerException here.
        val factory = PersonViewModelFactory(MenuActivity.sessionId!!, personId!!)
        // The provider keeps one PersonViewModel per activity across configuration changes; the
        // factory is used only when none exists yet.
        pViewModel = ViewModelProvider(this, factory)[(PersonViewModel::class.java)]
        // Runs on every onCreate, so a recreated activity requests the data again into the same
        // view model.
        pViewModel!!.launchDataLoad()
        // Each emission replaces the PersonViewFragment in the person_fragment container.
        pViewModel!!.detailLiveData.observe(this, Observer { result ->
            personSubtitle = result?.sub_title
            findViewById<TextView>(R.id.secondary_text).text = personSubtitle
            Log.d("personDetail", personSubtitle.toString())
            // The titles are serialized to JSON so they can travel in the fragment's argument
            // Bundle. An answer without a person or titles gives "null", an empty grid.
            val titlesJson: String = Gson().toJson(result?.titles)
            val fragment = PersonViewFragment.newInstance(titlesJson)
            supportFragmentManager.beginTransaction().replace(R.id.person_fragment, fragment).commit()

        })
    }

}
