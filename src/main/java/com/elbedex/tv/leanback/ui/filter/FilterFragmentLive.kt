/*
 * Holds a single SubcatFragmentLive list for one category, always sorted by "pop", with no sort
 * choices. The section and category values arrive through arguments set by newInstance and are
 * read in onCreate. onViewCreated then nests the list in its own fragment_filter container.
 */
package com.elbedex.tv.leanback.ui.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.more.SubcatFragmentLive

class FilterFragmentLive : Fragment() {

    private var section_id: String? = null
    private var cat_type: String? = null
    private var cat_id: String? = null
    private var cat_name: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the fields stay null, and the !! uses in onViewCreated throw.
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
        return inflater.inflate(R.layout.fragment_filter_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // cat_type, cat_id and cat_name must be non-null; section_id may be null. Because this
        // runs on each view creation, the list is rebuilt whenever the view is recreated.
        val fragment:Fragment = SubcatFragmentLive.newInstance(section_id, cat_type!!, cat_id!!, cat_name!!, "pop")

        fragmentReplacer(requireView().findViewById<FrameLayout>(R.id.fragment_filter).id, fragment)
    }


    /**
     * The replace is committed asynchronously, and each call swaps out the previous child in the
     * container.
     */
    private fun fragmentReplacer(contId:Int, fragment: Fragment ) {
        // Uses the child fragment manager, since the container lies in this fragment's view.
        childFragmentManager.beginTransaction().replace(contId, fragment).commit()
    }

    companion object {
        /**
         * These key strings match those in FilterFragment, and CatType_KEY, CatID_KEY and
         * CatName_KEY also match FilterActivity's intent extra names.
         */
        private const val SECTIONID_KEY = "section_id"
        private const val CatType_KEY = "CAT_TYPE"
        private const val CatID_KEY = "CAT_ID"
        private const val CatName_KEY = "CAT_NAME"

        /**
         * Creates a FilterFragmentLive with the given section and category arguments.
         */
        @JvmStatic
        fun newInstance(section_id: String?, cat_type: String, cat_id : String, cat_name: String) =
            FilterFragmentLive().apply {
                // Stored as arguments so the values survive when the fragment manager recreates
                // this fragment.
                arguments = Bundle().apply {
                    putString(SECTIONID_KEY, section_id)
                    putString(CatType_KEY, cat_type)
                    putString(CatID_KEY, cat_id)
                    putString(CatName_KEY, cat_name)
                }
            }
    }
}
