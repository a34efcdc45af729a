package com.elbedex.tv.leanback.ui.person

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PersonViewModelFactory(private val sessionId: String, private val titleId: Int) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other ViewModel class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(PersonViewModel::class.java)) {
            // titleId becomes the ViewModel's personId.
            return PersonViewModel(sessionId, titleId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel Class!!")
    }
}
