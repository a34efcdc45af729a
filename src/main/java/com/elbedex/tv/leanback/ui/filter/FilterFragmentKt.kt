/*
 * Defines two file-private argument key constants in a class named FilterFragmentKt.
 */
@file:JvmName("FilterFragmentKt")

package com.elbedex.tv.leanback.ui.filter

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
