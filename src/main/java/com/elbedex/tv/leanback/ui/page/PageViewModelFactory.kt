package com.elbedex.tv.leanback.ui.page

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a PageViewModel from the category given to the factory. A requested supertype of
 * PageViewModel also matches, and any other class throws IllegalArgumentException.
 */
class PageViewModelFactory(private val category: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PageViewModel::class.java)) {
            return PageViewModel(category) as T
        }
        throw IllegalArgumentException("Unknown ViewModel Class!!")
    }
}
