/*
 * Shows four sort choices for one category, and a list of that category's items beneath them. Each
 * choice (click1 to click4) shows its own marker image, hides the other three, and swaps a
 * SubcatFragment into the fragment_filter container. The sort keys passed are "new", "a2z", "pop"
 * and "year". When the view is created, the "new" list is loaded. The section and category values
 * come from the arguments set by newInstance and are read in onCreate, before any view exists.
 */
package com.elbedex.tv.leanback.ui.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.more.SubcatFragment

/**
 * A simple [Fragment] subclass.
 * Use the [FilterFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FilterFragment : Fragment() {
    private var section_id: String? = null
    private var cat_type: String? = null
    private var cat_id: String? = null
    private var cat_name: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, all four fields stay null, and the !! uses in onViewCreated throw.
        arguments?.let {
            section_id = it.getString(SECTIONID_KEY)
            cat_type= it.getString(CatType_KEY)
            cat_id = it.getString(CatID_KEY)
            cat_name = it.getString(CatName_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.click1).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.select1).beVisible()
            requireView().findViewById<ImageView>(R.id.select2).beInvisible()
            requireView().findViewById<ImageView>(R.id.select3).beInvisible()
            requireView().findViewById<ImageView>(R.id.select4).beInvisible()
            // cat_type, cat_id and cat_name must be non-null here, while section_id may pass
            // through as null.
            val fragment:Fragment = SubcatFragment.newInstance(section_id, cat_type!!, cat_id!!, cat_name!!, "new")

            // The FrameLayout's id is simply R.id.fragment_filter, looked up again each time.
            fragmentReplacer(requireView().findViewById<FrameLayout>(R.id.fragment_filter).id, fragment)


        }
        requireView().findViewById<LinearLayout>(R.id.click2).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.select1).beInvisible()
            requireView().findViewById<ImageView>(R.id.select2).beVisible()
            requireView().findViewById<ImageView>(R.id.select3).beInvisible()
            requireView().findViewById<ImageView>(R.id.select4).beInvisible()
            val fragment:Fragment = SubcatFragment.newInstance(section_id, cat_type!!, cat_id!!, cat_name!!, "a2z")
            fragmentReplacer(requireView().findViewById<FrameLayout>(R.id.fragment_filter).id, fragment)
        }
        requireView().findViewById<LinearLayout>(R.id.click3).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.select1).beInvisible()
            requireView().findViewById<ImageView>(R.id.select2).beInvisible()
            requireView().findViewById<ImageView>(R.id.select3).beVisible()
            requireView().findViewById<ImageView>(R.id.select4).beInvisible()
            val fragment:Fragment = SubcatFragment.newInstance(section_id, cat_type!!, cat_id!!, cat_name!!, "pop")

            fragmentReplacer(requireView().findViewById<FrameLayout>(R.id.fragment_filter).id, fragment)
        }
        requireView().findViewById<LinearLayout>(R.id.click4).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.select1).beInvisible()
            requireView().findViewById<ImageView>(R.id.select2).beInvisible()
            requireView().findViewById<ImageView>(R.id.select3).beInvisible()
            requireView().findViewById<ImageView>(R.id.select4).beVisible()
            val fragment:Fragment = SubcatFragment.newInstance(section_id, cat_type!!, cat_id!!, cat_name!!, "year")

            fragmentReplacer(requireView().findViewById<FrameLayout>(R.id.fragment_filter).id, fragment)
        }
        // Runs on every view creation, so recreating the view reloads the "new" list; the marker
        // images are not touched here.
        val fragment:Fragment = SubcatFragment.newInstance(section_id, cat_type!!, cat_id!!, cat_name!!, "new")

        fragmentReplacer(requireView().findViewById<FrameLayout>(R.id.fragment_filter).id, fragment)
    }


    /**
     * Goes through the host activity's supportFragmentManager, so contId is resolved in the
     * activity's view hierarchy. If the fragment has no activity, the safe calls make this do
     * nothing. The commit is asynchronous, and each call replaces whatever is in the container.
     */
    private fun fragmentReplacer(contId:Int,fragment: Fragment ) {
        activity?.supportFragmentManager?.beginTransaction()?.replace(contId, fragment)?.commit()
    }

    companion object {
        /**
         * CatType_KEY, CatID_KEY and CatName_KEY use the same strings as the intent extras that
         * FilterActivity reads.
         */
        private const val SECTIONID_KEY = "section_id"
        private const val CatType_KEY = "CAT_TYPE"
        private const val CatID_KEY = "CAT_ID"
        private const val CatName_KEY = "CAT_NAME"

        /**
         * Creates a FilterFragment with the given section and category arguments.
         */
        @JvmStatic
        fun newInstance(section_id: String?, cat_type: String, cat_id : String, cat_name: String) =
            FilterFragment().apply {
                // Values go into the arguments Bundle so the fragment manager can restore them
                // when it recreates the fragment.
                arguments = Bundle().apply {
                    putString(SECTIONID_KEY, section_id)
                    putString(CatType_KEY, cat_type)
                    putString(CatID_KEY, cat_id)
                    putString(CatName_KEY, cat_name)
                }
            }
    }
}
