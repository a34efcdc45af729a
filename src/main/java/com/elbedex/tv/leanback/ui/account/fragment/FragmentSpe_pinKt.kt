/*
 * Declares two argument keys that are private to this file.
 */
package com.elbedex.tv.leanback.ui.account.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
