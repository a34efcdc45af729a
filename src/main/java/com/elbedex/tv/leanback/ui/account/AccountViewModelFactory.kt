/*
 * Builds an AccountViewModel from the session id given to the factory. isAssignableFrom also
 * accepts a supertype of AccountViewModel, and any other requested class throws
 * IllegalArgumentException.
 */
package com.elbedex.tv.leanback.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AccountViewModelFactory(private val sessionId: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AccountViewModel::class.java)) {
            return AccountViewModel(sessionId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel Class!!")
    }
}
