package com.elbedex.tv.leanback.ui.page

var KEY_USERMODE = "USER_MODE"
/**
 * Preference file and key that HomeActivity reads the session id from.
 */
var KEY_FILESHARE = "FILESHARE_KEY"
var KEY_SESSIONID ="SESSION_ID"
