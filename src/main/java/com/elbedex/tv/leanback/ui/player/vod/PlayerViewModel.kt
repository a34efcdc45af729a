/*
 * A ViewModel that holds no state and whose single method performs no work.
 */
package com.elbedex.tv.leanback.ui.player.vod

import androidx.lifecycle.ViewModel

class PlayerViewModel : ViewModel() {
    fun fetchDataPlayback() {
    }
}
