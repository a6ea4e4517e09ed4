package com.prinono.netcam.listener;

/**
 * Asked for the next page when a list shows its last row.
 */
public interface LoadMoreCallback {
    void loadmore();
}
