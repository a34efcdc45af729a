/*
 * Fragment that creates or edits a profile: onResume reads the profile fields from its arguments
 * and fills the avatar image, nickname and two spinners, and Save sends them to the shared
 * ProfileViewModel. A create or edit call is followed by observing the matching LiveData, and the
 * fragment navigates back when the response data is "success". A new avatar is picked in
 * AvatarFragment. Its choice comes back through the "fromAvatar" fragment result and sets
 * isProfilePicEdited, so the next onResume does not overwrite the picked avatar with argument
 * values. onResume then clears that flag.
 */
package com.elbedex.tv.leanback.ui.profile.edit

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.profile.ProfileViewModel
import com.elbedex.tv.leanback.ui.profile.avatar.AvatarFragment
import com.squareup.picasso.Picasso

class EditProfileFragment : Fragment() {
    /**
     * On save, the spinner position is used directly as an index into this list, and on load
     * indexOf maps the stored code back to a position. Its order must therefore line up with the
     * entries of R.array.audio: for example, position 1 saves "th".
     */
    val audioValues = arrayListOf("st", "th", "en")
    val subtitleValues = arrayListOf("auto", "none", "th", "en")

    private var profileId: Int? = null
    private var profileName: String? = null
    private var profileImageId: String? = null
    private var profilePrefLang: String? = null
    private var profilePrefSub: String? = null
    private var isCreate: Boolean = false

    private var selectedProfilePicId: String? = null
    private var selectedProfilePicUrl: String? = null
    /**
     * Set by the avatar result listener and reset at the end of every onResume, so it shields
     * exactly one onResume pass from reloading the argument values.
     */
    private var isProfilePicEdited: Boolean = false


    private var profile_image: ImageView? = null
    private var et_nickname: EditText? = null
    private var spinner_audio: Spinner? = null
    private var spinner_subtitle: Spinner? = null
    private var btn_record: Button? = null
    private var btn_cancel: Button? = null
    private var btn_delete: Button? = null
    private var btn_change_avatar: Button? = null

    private val profileViewModel: ProfileViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        profile_image = view.findViewById(R.id.profile_image)
        et_nickname = view.findViewById(R.id.et_nickname)
        // post defers the focus request to a later main-thread message, after the view has been
        // returned and attached. setSelection places the cursor after any existing text.
        et_nickname?.post {
            et_nickname?.requestFocus()
            et_nickname?.text?.let { et_nickname?.setSelection(it.length) }
        }
        spinner_audio = view.findViewById(R.id.spinner_audio)
        spinner_subtitle = view.findViewById(R.id.spinner_subtitle)
        btn_record = view.findViewById(R.id.btn_save)
        btn_cancel = view.findViewById(R.id.btn_cancel)
        btn_delete = view.findViewById(R.id.btn_delete)
        btn_change_avatar = view.findViewById(R.id.btn_change_avatar)
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.audio,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            spinner_audio?.adapter = adapter
        }
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.subtitle,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            spinner_subtitle?.adapter = adapter
        }
        // Both modes reject an empty nickname with a toast. Create sends selectedProfilePicId,
        // while edit sends profileId and profileImageId, which onResume or the avatar result
        // listener filled beforehand.
        btn_record?.setOnClickListener {
            if (isCreate) {
                if (et_nickname?.text.isNullOrEmpty()) {
                    Toast.makeText(requireActivity(), "Please enter Nickname", Toast.LENGTH_LONG)
                        .show()
                } else {
                    profileViewModel.createProfile(
                        et_nickname?.text.toString(),
                        selectedProfilePicId!!,
                        audioValues[spinner_audio!!.selectedItemPosition],
                        subtitleValues[spinner_subtitle!!.selectedItemPosition]
                    )
                    // The fragment is the lifecycle owner here. On "success" the back stack is
                    // popped up to and including the "AvatarFragment" entry, which leaves past the
                    // avatar picker as well.
                    profileViewModel.createProfileResponse.observe(this) { response ->
                        if (response.data == "success") {
                            parentFragmentManager.popBackStack("AvatarFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        }
                    }

                }
            } else {
                if (et_nickname?.text.isNullOrEmpty()) {
                    Toast.makeText(
                        requireActivity(), "Please enter Nickname", Toast.LENGTH_LONG
                    )
                        .show()
                } else {
                    profileViewModel.editProfile(
                        profileId!!,
                        et_nickname?.text.toString(),
                        profileImageId!!,
                        audioValues[spinner_audio!!.selectedItemPosition],
                        subtitleValues[spinner_subtitle!!.selectedItemPosition]
                    )
                    // This observer is tied to the activity, so it can still fire after the
                    // fragment is detached. The isAdded check keeps requireActivity from throwing
                    // in that case.
                    profileViewModel.profileEditResponse.observe(requireActivity()) { response ->
                        if (response.data == "success") {
                            if (isAdded) {
                                requireActivity().onBackPressed()

                            }

                        }
                    }

                }
            }
        }
        btn_cancel?.setOnClickListener {
            requireActivity().onBackPressed()
        }

        btn_delete?.setOnClickListener {
            // The delete button is hidden in create mode by onResume, so this runs only after
            // profileId was read from the arguments.
            profileViewModel.deleteProfile(profileId!!)
            profileViewModel.profileDeleteResponse.observe(this) { response ->
                if (response.data == "success") {
                    requireActivity().onBackPressed()
                }
            }

        }
        btn_change_avatar?.setOnClickListener {
            val bundle = Bundle()
            // The mode is passed along and read back from the "fromAvatar" result, which restores
            // isCreate when the picker returns.
            bundle.putBoolean("isCreate", isCreate)
            (requireActivity() as ProfileActivity).showFragment(
                AvatarFragment(), bundle, "AvatarFragment", false, true,null
            )
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen for the avatar selection result
        parentFragmentManager.setFragmentResultListener(
            "fromAvatar", this
        ) { _, bundle ->
            isCreate = bundle.getBoolean("isCreate", false)
            // Missing keys default to "", and only a non-empty URL counts as a selection. In that
            // case profileImageId takes the picked id, which is what an edit save sends.
            selectedProfilePicUrl = bundle.getString("selectedProfilePicUrl", "")
            selectedProfilePicId = bundle.getString("selectedProfilePicId", "")
            if (!selectedProfilePicUrl.isNullOrEmpty()) {
                isProfilePicEdited = true
                profileImageId = selectedProfilePicId
                profile_image?.let {
                    Picasso.with(requireContext()).load(Uri.parse(selectedProfilePicUrl))
                        .into(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from AvatarFragment, which is why the avatar
        // fields are guarded by isProfilePicEdited.
        arguments?.let { bundle ->
            isCreate = bundle.getBoolean("isCreate", false)
            if (!isProfilePicEdited) {
                selectedProfilePicUrl = bundle.getString("selectedProfilePicUrl", "")
                selectedProfilePicId = bundle.getString("selectedProfilePicId", "")
                profileImageId = selectedProfilePicId
                profile_image?.let {
                    Picasso.with(requireContext()).load(Uri.parse(selectedProfilePicUrl))
                        .into(it)
                }
            }
            // Create mode only hides delete. Edit mode reloads the stored name, image and
            // languages, but not right after an avatar pick.
            if (isCreate) {
                btn_delete?.visibility = View.GONE
            } else {
                if (!isProfilePicEdited) {
                    btn_delete?.visibility = View.VISIBLE
                    profileId = bundle.getInt("profile_id", 0)
                    profileName = bundle.getString("profile_name", "")
                    // This replaces the id set from selectedProfilePicId just above with the
                    // profile's stored image id.
                    profileImageId = bundle.getString("profile_image", "")
                    profilePrefLang = bundle.getString("profile_pref_lang", "")
                    profilePrefSub = bundle.getString("profile_pref_sub", "")
                    // When the arguments carry no picked URL, the stored image is loaded by
                    // appending profileImageId to the fixed avatar base address.
                    if (selectedProfilePicUrl.isNullOrEmpty()) {
                        profile_image?.let {
                            Picasso.with(requireContext())
                                .load(Uri.parse("https://media.example/images/avatars/$profileImageId"))
                                .into(it)
                        }
                    }
                    et_nickname?.setText(profileName)
                    // indexOf gives -1 when the stored value is not in the list; the first entry,
                    // which the spinner then shows, is selected instead.
                    spinner_audio?.setSelection(audioValues.indexOf(profilePrefLang).coerceAtLeast(0))
                    // Example: a stored subtitle code of "en" gives index 3. An unknown code falls
                    // back to 0 ("auto").
                    spinner_subtitle?.setSelection(subtitleValues.indexOf(profilePrefSub).coerceAtLeast(0))
                }
            }
        }
        // Cleared here so that only the resume that directly follows an avatar result skips
        // reloading from the arguments.
        isProfilePicEdited = false
    }
}
