/*
 * Stand-in for the card gallery helpers, which no registry here serves: snaps the list one card
 * at a time, and scales each card by its distance from the centre, so the centred card is at
 * full size and the others are smaller.
 */
package com.view.jameson.library;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardScaleHelper {
    private static final float SMALLEST = 0.85f;
    private int currentItemPos;

    public void setCurrentItemPos(int currentItemPos) {
        this.currentItemPos = currentItemPos;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        // A list reloaded by the screen is attached again: its old snapping goes first.
        recyclerView.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scaleCards(view);
            }
        });
        recyclerView.scrollToPosition(currentItemPos);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scaleCards(recyclerView);
            }
        });
    }

    private void scaleCards(RecyclerView recyclerView) {
        float centre = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            float distance = Math.abs((card.getLeft() + card.getRight()) / 2f - centre);
            float part = card.getWidth() == 0 ? 0 : Math.min(1f, distance / card.getWidth());
            float scale = 1f - (1f - SMALLEST) * part;
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }
}
