package com.elbedex.tv.leanback.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a ProfileViewModel from the session id given to the factory. isAssignableFrom also
 * accepts a supertype of ProfileViewModel, and any other requested class throws
 * IllegalArgumentException.
 */
class ProfileViewModelFactory(private val sessionId: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProfileViewModel::class.java)) {
            return ProfileViewModel(sessionId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel Class!!")
    }
}
