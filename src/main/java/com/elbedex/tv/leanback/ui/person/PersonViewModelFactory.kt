/*
 * Lets ViewModelProvider build a PersonViewModel with its session id and person id, since the
 * default factory can only call no-argument constructors.
 */
package com.elbedex.tv.leanback.ui.person

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PersonViewModelFactory(private val sessionId: String, private val personId: Int) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(PersonViewModel::class.java)) {
            return PersonViewModel(sessionId, personId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel Class!!")
    }
}
