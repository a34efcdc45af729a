/*
 * A ListRow that also stores a row count, 2 unless setNumRows changes it; the count is only stored
 * and returned by getNumRow, and CustomListRowPresenter fixes its grid at one row regardless.
 */
package com.elbedex.tv.leanback.ui.presenter

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

class CustomListRow: ListRow {
    private var TAG = CustomListRow::class.java.simpleName
    private var mNumRows = 2

    constructor(id: Long, header: HeaderItem, adapter: ObjectAdapter) : super(
        id,
        header,
        adapter
    )

    constructor(header: HeaderItem, adapter: ObjectAdapter) : super(header, adapter)

    constructor(adapter: ObjectAdapter) : super(adapter)

    fun setNumRows(numRows: Int) {
        mNumRows = numRows
    }

    fun getNumRow(): Int {
        return mNumRows
    }
}
