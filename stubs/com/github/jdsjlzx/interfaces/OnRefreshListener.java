// Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnRefreshListener: called when the list
// is pulled down at its top or refresh() is called.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
