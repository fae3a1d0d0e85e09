/*
 * Stand-in for the card gallery helpers, which no registry here serves: makes each card
 * narrower than the list, so that its neighbours show at the sides, and gives the first and
 * last cards the margin that lets them sit in the centre.
 */
package com.view.jameson.library;

import android.view.View;
import android.view.ViewGroup;

public class CardAdapterHelper {
    static final float CARD_PART = 0.8f;
    private int listWidth;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        listWidth = parent.getWidth();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        lp.width = Math.round(listWidth * CARD_PART);
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        int gap = Math.round(listWidth * (1 - CARD_PART) / 8);
        int edge = Math.round(listWidth * (1 - CARD_PART) / 2);
        lp.leftMargin = position == 0 ? edge : gap;
        lp.rightMargin = position == itemCount - 1 ? edge : gap;
        itemView.setLayoutParams(lp);
    }
}
