/*
 * Declares one callback that receives a nullable fragment name string.
 */
package com.elbedex.tv.leanback.ilnterface

interface FragmentChangeListener {
    fun switchFragment(fragmentName: String?)
}
