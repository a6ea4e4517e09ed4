// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no package registry
// serves: a row of a BaseMultiItemQuickAdapter names its item type (the key given to addItemType).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
