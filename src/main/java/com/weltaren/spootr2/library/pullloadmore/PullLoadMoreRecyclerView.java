/*
 * Wraps a RecyclerView in a SwipeRefreshLayout with a hidden footer below it, and turns a
 * pull-down or a scroll to the last row into onRefresh or onLoadMore calls on the listener. The
 * isLoading flag blocks a second load while one runs. Only setPullLoadMoreCompleted clears it,
 * hides the footer and stops the spinner, so the owner must call it after every load.
 * setLinearLayout and setAdapter must be called before the list scrolls, because the scroll
 * handler uses both.
 */
package com.weltaren.spootr2.library.pullloadmore;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullLoadMoreRecyclerView extends LinearLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView footerView;
    private PullLoadMoreListener listener;
    private boolean isLoading;

    public interface PullLoadMoreListener {
        void onRefresh();
        void onLoadMore();
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView);
        // Height 0 with weight 1 lets the refresh area fill whatever space the footer does not
        // take.
        addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footerView = new TextView(context);
        footerView.setVisibility(GONE);
        addView(footerView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set even when no listener is attached, so load-more stays blocked until
                // setPullLoadMoreCompleted is called.
                isLoading = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                int count = view.getAdapter().getItemCount();
                // Fires only on a downward scroll with the last row visible, e.g. with 20 items
                // when position 19 is on screen.
                if (dy > 0 && !isLoading && manager.findLastVisibleItemPosition() == count - 1 && listener != null) {
                    isLoading = true;
                    footerView.setVisibility(VISIBLE);
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setFooterViewText(String text) {
        footerView.setText(text);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener _listener) {
        this.listener = _listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setPullLoadMoreCompleted() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        footerView.setVisibility(GONE);
    }
}
