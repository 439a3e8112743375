/*
 * Declares a callback that receives a view and its position.
 */
package com.lx.bluecollar.listener

import android.view.View

/**
 * Description:条目点击监听
 */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
