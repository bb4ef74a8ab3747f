/*
 * Bare RecyclerView holder that only keeps the given item view and adds no binding logic.
 */
package com.nornedex.infomation.infolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder{

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
