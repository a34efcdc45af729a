/*
 * Callback through which the avatar card presenter reports the clicked avatar.
 */
package com.elbedex.tv.leanback.ui.profile.avatar

import com.elbedex.tv.leanback.model.profile.Data

interface VerticalGridItemClickListeners {
    fun onItemClick(userProfile: Data)
}
