/*
 * Reports the login outcome: success carries string LiveData, failure a message.
 */
package com.valtevo.streamapp.view.user.login.Interface

import androidx.lifecycle.LiveData

interface authListener {

    fun onSuccess(loginresponse : LiveData<String>)

    fun onFailure(message : String)
}
