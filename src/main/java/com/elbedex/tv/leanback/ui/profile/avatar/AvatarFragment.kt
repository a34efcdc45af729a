/*
 * Shows the avatar choices as a four-column leanback grid and hands the picked avatar to the
 * edit-profile screen. On each resume it asks the activity-scoped ProfileViewModel for avatars and
 * observes avatarsResponse twice. The first observer sets up the grid's spacing and padding, plus
 * a fresh ArrayObjectAdapter wrapped by an ItemBridgeAdapter with AvatarChooseCardPresenter. The
 * second observer fills that adapter when status is "ok", relying on the adapter the first one
 * created. A click comes back through onItemClick, which packs url, filename and isCreate into a
 * bundle and asks ProfileActivity to show EditProfileFragment.
 */
package com.elbedex.tv.leanback.ui.profile.avatar

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Observer

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.model.profile.AvatarResponse
import com.elbedex.tv.leanback.model.profile.Data
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.profile.ProfileViewModel
import com.elbedex.tv.leanback.ui.profile.edit.EditProfileFragment

class AvatarFragment : Fragment(),VerticalGridItemClickListeners {

    /**
     * Scoped to the host activity, so this instance is shared with whatever else in that activity
     * asks for ProfileViewModel.
     */
    private val profileViewModel by activityViewModels<ProfileViewModel>()
    var vgv_choose_profile_pic: VerticalGridView? = null
    /**
     * Read from the arguments on each resume; in onItemClick it decides whether the choice is also
     * posted as a fragment result.
     */
    private var isCreate = false
    var itemBridgeAdapter: ItemBridgeAdapter? = null
    var arrayObjectAdapter: ArrayObjectAdapter? = null
    private val COLUMNS = 4
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        var view  =  inflater.inflate(R.layout.fragment_avatar, container, false)
        vgv_choose_profile_pic=view.findViewById(R.id.vgv_choose_profile_pic)

        return view
    }

    override fun onResume() {
        super.onResume()
        profileViewModel.getAvatars()

        if (arguments!=null){
            // A missing key falls back to false.
            isCreate = requireArguments().getBoolean("isCreate", false)
        }
        profileViewModel. avatarsResponse.observe(requireActivity(), Observer { userSummary: AvatarResponse ->
            Log.d("devuser", "devuser: userSummary: " +userSummary)

            vgv_choose_profile_pic!!.setNumColumns(COLUMNS)
            vgv_choose_profile_pic!!.setHasFixedSize(true)
            // Stops before building adapters if the fragment is detached, since requireActivity
            // would throw in that state.
            if(!isAdded)
                return@Observer
            val cardPresenter = AvatarChooseCardPresenter(requireActivity(), this)
            // Every item gets the same card presenter, whatever its type.
            val presenterSelector = object : PresenterSelector() {
                override fun getPresenter(o: Any): Presenter {
                    return cardPresenter
                }
            }

            vgv_choose_profile_pic!!.setHorizontalSpacing(
                Utils().convertDpToPixel(
                    requireActivity(),
                    15
                )
            )

            vgv_choose_profile_pic!!.setVerticalSpacing(
                Utils().convertDpToPixel(
                    requireActivity(),
                    15
                )
            )

            vgv_choose_profile_pic!!.setHasFixedSize(true)
            vgv_choose_profile_pic!!.setGravity(Gravity.CENTER)
            vgv_choose_profile_pic!!.setPadding(
                Utils().convertDpToPixel(
                    requireActivity(),
                    16
                ),
                Utils().convertDpToPixel(
                    requireActivity(),
                    16
                ),
                Utils().convertDpToPixel(
                    requireActivity(),
                    16
                ),
                Utils().convertDpToPixel(
                    requireActivity(),
                    16
                )
            )
            // With clipping off, cards scaled up on focus can draw into the padding instead of
            // being cut at its edge.
            vgv_choose_profile_pic!!.setClipToPadding(false)
            // Each emission replaces both adapters, so the grid starts empty and the second
            // observer refills it.
            arrayObjectAdapter = ArrayObjectAdapter()
            itemBridgeAdapter = ItemBridgeAdapter()

            itemBridgeAdapter?.setPresenter(presenterSelector)
            itemBridgeAdapter?.setHasStableIds(true)
            itemBridgeAdapter?.setAdapter(arrayObjectAdapter)
            vgv_choose_profile_pic!!.setAdapter(itemBridgeAdapter)
            // Both offsets at 100 percent keep the focused row aligned with the far edge of the
            // grid window while scrolling.
            vgv_choose_profile_pic!!.setWindowAlignmentOffsetPercent(100f)
            vgv_choose_profile_pic!!.setItemAlignmentOffsetPercent(100f)



        })

        profileViewModel.getAvatars()

        profileViewModel.avatarsResponse
            .observe(requireActivity(), Observer<AvatarResponse> { data ->

                if (data.status == "ok") {
                    with(arrayObjectAdapter) {
                        // clear followed by addAll at position 0 swaps in the full list. The
                        // adapter must already exist from the observer above, or the assertion
                        // throws.
                        this!!.clear()
                        this!!.addAll(0, data.data)
                    }

                }

            })

    }

    override fun onItemClick(profile: Data) {
        val bundle = Bundle()
        // Both branches put the same three values. Only the non-create path also posts them to the
        // parent fragment manager as the "fromAvatar" result.
        if (isCreate){
            bundle.putBoolean("isCreate",isCreate)
            bundle.putString("selectedProfilePicUrl", profile?.url)
            bundle.putString("selectedProfilePicId",profile?.filename)

        }else{
            bundle.putBoolean("isCreate",isCreate)
            bundle.putString("selectedProfilePicUrl", profile?.url)
            bundle.putString("selectedProfilePicId",profile?.filename)
            parentFragmentManager.setFragmentResult("fromAvatar",bundle)
        }

        // This list goes to ProfileActivity.showFragment together with the bundle, the
        // "EditProfileFragment" tag and two flags whose meaning lies in that method.
        val viewList=ArrayList<String>()
        viewList.add("AvatarFragment")



        (requireActivity() as ProfileActivity).showFragment(
                EditProfileFragment(),
                bundle,
                "EditProfileFragment",
                false,
                true,
                viewList
            )

    }
}
