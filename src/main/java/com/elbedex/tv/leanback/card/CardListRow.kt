package com.elbedex.tv.leanback.card

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import com.elbedex.tv.leanback.model.CardRow

/** A ListRow that also keeps the CardRow it was built from. */
class CardListRow(header: HeaderItem, adapter: ObjectAdapter, val cardRow: CardRow?) : ListRow(header, adapter)
