/*
 * Supplies DetailViewModel with its session and title ids, since that class has no no-argument
 * constructor; asking for any other class raises IllegalArgumentException.
 */
package com.elbedex.tv.leanback.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DetailViewModelFactory(private val sessionId: String, private val titleId: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(DetailViewModel::class.java)) {
            DetailViewModel(sessionId,titleId) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel Class!!")
        }

    }
}
