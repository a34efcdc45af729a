package com.elbedex.tv.leanback.ui.player.mxplayer

/**
 * The activity's onActivityResult checks this code when MX Player returns.
 */
const val REQUEST_CODE_MX: Int = 0
