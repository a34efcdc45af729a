/*
 * Callback contract the profile grid uses to report card selection and edit taps.
 */
package com.elbedex.tv.leanback.ui.profile.select

import com.elbedex.tv.leanback.model.ProfileDetail

interface ExistingUserGridItemClickListener {
    fun onItemClick(existingUserProfile: ProfileDetail?)
    fun onItemEditClick(existingUserProfile: ProfileDetail?)
}
