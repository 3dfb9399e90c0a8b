package com.weldetra.fefepicole.fefepicolekit.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * An ItemDecoration that adds the specified spacing to all items
 *
 */
class EqualSpacingItemDecoration
/**
 * Constructor for EqualSpacingItemDecoration
 *
 * @param spacing The spacing in pixels added to the left and right of each item
 */
@JvmOverloads
constructor(private val spacing: Int, private var displayMode: Int = -1) : RecyclerView.ItemDecoration() {

    // Only left and right get the spacing, so neighbouring items end up 2 × spacing apart;
    // displayMode has no effect on these offsets.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.left = spacing
        outRect.right = spacing
    }
}
