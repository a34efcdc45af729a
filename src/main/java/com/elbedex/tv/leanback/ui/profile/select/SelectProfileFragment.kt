/*
 * Shows the user's profiles as a horizontal, centered row and sends each click to profile
 * creation, editing or selection. On every resume it rebuilds the RecyclerView setup, asks the
 * activity-scoped ProfileViewModel for profiles and observes userSummary. Each emission may append
 * an "Add Profile" entry, builds a new adapter, pads the row to center it and focuses the first
 * item. Clicks return through ExistingUserGridItemClickListener: the add entry opens
 * AvatarFragment, while a real profile calls selectProfile and waits on callStatusResponse before
 * opening MenuActivity. The progress bar belongs to the hosting activity and stays visible from
 * view creation until the first profile emission.
 */
package com.elbedex.tv.leanback.ui.profile.select

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.model.ProfileDetail
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.profile.ProfileViewModel
import com.elbedex.tv.leanback.ui.profile.avatar.AvatarFragment
import com.elbedex.tv.leanback.ui.profile.edit.EditProfileFragment

class SelectProfileFragment : Fragment(), ExistingUserGridItemClickListener {

    /**
     * Filled in onCreateView, so showProgress and hideProgress throw through the !! if they are
     * called before that has run.
     */
    var progress_circular: ProgressBar? = null
    private val profileViewModel: ProfileViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_select_profile, container, false)
        // Searched in the activity's layout, not the fragment's, so the host activity must contain
        // progress_circular; the cast fails if it does not.
        progress_circular = requireActivity().findViewById<View>(R.id.progress_circular) as ProgressBar
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress();
    }

    override fun onResume() {
        super.onResume()
        val recyclerView = view?.findViewById<RecyclerView>(R.id.profile_recycler_view)

        // A new layout manager is set on each resume and replaces the one from the previous
        // resume.
        val centeredLayoutManager = CenteredLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        recyclerView!!.layoutManager = centeredLayoutManager

        val horizontalSpaceInPx = resources.getDimensionPixelSize(R.dimen.horizontal_space)
        // Added once per view; a later resume finds it there.
        if (recyclerView.itemDecorationCount == 0) recyclerView!!.addItemDecoration(HorizontalSpaceItemDecoration(horizontalSpaceInPx))
        recyclerView.clipToPadding = false;

        profileViewModel.getProfiles()
        // One observer per view: the one of an earlier resume goes first, and all go with the view.
        profileViewModel.userSummary.removeObservers(viewLifecycleOwner)
        profileViewModel.userSummary.observe(viewLifecycleOwner, Observer { userSummary ->
            Log.d("bhushan", "bhushan: userSummary: $userSummary")
            // The add entry is appended only while the list holds fewer than four items and none
            // is named "Add Profile". Three profiles become four items, four stay four, and a
            // repeat emission of the same mutated list adds nothing. A null list becomes a new
            // list holding only the add entry.
            if (userSummary.profiles != null && userSummary.profiles.size < 4 && !userSummary.profiles.any { profileDetail ->  profileDetail.profile_name == "Add Profile"}) {
                userSummary.profiles.add(ProfileDetail(ProfileActivity.ADD_PROFILE_ID,"Add Profile","","","",0))
            }
            else if (userSummary.profiles == null){
                userSummary.profiles = ArrayList()
                userSummary.profiles.add(ProfileDetail(ProfileActivity.ADD_PROFILE_ID,"Add Profile","","","",0))
            }

            val adapter = ProfileAdapter(userSummary.profiles, requireContext(),this)
            // Runs 100 ms after the adapter is set below, giving the row time to lay out children
            // before the first child is measured.
            recyclerView?.postDelayed({
                // Assuming all items have the same width
                val firstChild = recyclerView.getChildAt(0)
                val itemWidth = firstChild.width
                val recyclerViewWidth = recyclerView.width

                if (itemWidth <= 0 || recyclerViewWidth <= itemWidth) {
                    // Invalid item width or RecyclerView width, return
                    return@postDelayed
                }

                // One spacing is counted per item. With items 200 px wide, 3 items and 20 px
                // spacing, the total is 660 px. In a 1000 px row that leaves 340 px of free space,
                // so 170 px goes on each side. When the items fill or overflow the row, the
                // padding stays unchanged.
                val totalItemWidth = itemWidth * recyclerView.adapter!!.itemCount + resources.getDimensionPixelSize(R.dimen.horizontal_space) * (recyclerView.adapter!!.itemCount )
                val padding = recyclerViewWidth - totalItemWidth
                if (padding > 0) {
                    // Center the items by splitting the free space between both sides
                    val paddingHalf = padding / 2
                    recyclerView.setPadding(paddingHalf,Utils().convertDpToPixel(requireContext(),30), paddingHalf,0)
                }
            }, 100)

            recyclerView.adapter = adapter
            // Posted so the lookup runs after layout, when position 0 has a view; before layout
            // findViewByPosition returns null, and the safe call then skips focusing.
            recyclerView.post(Runnable {
                val lm = recyclerView.getLayoutManager()
                val view = lm!!.findViewByPosition(0)
                view?.requestFocus()
                return@Runnable
            })
            // Runs on every emission, not only the first.
            hideProgress()
        })
    }

    fun showProgress() {
        progress_circular!!.visibility = View.VISIBLE
    }
    fun hideProgress() {
        progress_circular!!.visibility = View.GONE
    }

    override fun onItemClick(existingUserProfile: ProfileDetail?) {
        // Matches on both the name and ADD_PROFILE_ID, so a real profile that happens to be named
        // "Add Profile" is still selected normally.
        if (existingUserProfile?.profile_name != null &&  existingUserProfile.profile_name == "Add Profile" && existingUserProfile.profile_id == ProfileActivity.ADD_PROFILE_ID){
            var bundle = Bundle();
            // The bundle passed to showFragment carries isCreate = true for AvatarFragment.
            bundle.putBoolean("isCreate",true)
            (requireActivity() as ProfileActivity).showFragment(AvatarFragment(),bundle,"AvatarFragment",false,true,null)
        }
        else {
            // A null profile skips selectProfile, yet the status observer below is still attached.
            existingUserProfile?.let {
                val itemId = existingUserProfile.profile_id
                profileViewModel.selectProfile(itemId)
            }
            // Leaves for MenuActivity only when the selection call reports "success", clearing the
            // activity above it in the task. The observer of an earlier click goes first, so one
            // success starts it once.
            profileViewModel.callStatusResponse.removeObservers(viewLifecycleOwner)
            profileViewModel.callStatusResponse.observe(viewLifecycleOwner) { response ->
                if (response.data == "success"){
                    val intent = Intent(activity, MenuActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    activity?.finish()
                }
            }
        }
    }
    override fun onItemEditClick(existingUserProfile: ProfileDetail?) {
        // A null profile opens nothing, since all navigation happens inside let. Otherwise the
        // five fields are copied under keys named after them.
        var bundle = Bundle();
        existingUserProfile?.let {
            bundle.putInt("profile_id",existingUserProfile.profile_id)
            bundle.putString("profile_name",existingUserProfile.profile_name)
            bundle.putString("profile_image",existingUserProfile.profile_image)
            bundle.putString("profile_pref_lang",existingUserProfile.profile_pref_lang)
            bundle.putString("profile_pref_sub",existingUserProfile.profile_pref_sub)
            (requireActivity() as ProfileActivity).showFragment(EditProfileFragment(),bundle,"EditProfileFragment",false,true,null)
        }
    }
}
