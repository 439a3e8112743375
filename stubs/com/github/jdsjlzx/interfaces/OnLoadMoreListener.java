// Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnLoadMoreListener: called when the list
// is scrolled to its last row and more rows may follow.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
