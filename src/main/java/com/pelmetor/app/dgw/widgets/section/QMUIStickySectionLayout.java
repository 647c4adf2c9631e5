package com.pelmetor.app.dgw.widgets.section;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A RecyclerView with the header of the section at the top of the list pinned above it. The pinned
 * header is made and bound through the adapter's own header hooks, so it is a working copy (its
 * buttons work); the next section's header pushes it up.
 */
public class QMUIStickySectionLayout extends FrameLayout {
    private final RecyclerView mRecyclerView;
    private final FrameLayout mStickyContainer;

    public QMUIStickySectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStickyContainer = new FrameLayout(context);
        mStickyContainer.setVisibility(INVISIBLE);
        addView(mStickyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.ViewHolder findViewHolderForAdapterPosition(int position) {
        return mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    public <H extends QMUISection.Model<H>, T extends QMUISection.Model<T>, VH extends QMUIStickySectionAdapter.ViewHolder>
    void setAdapter(QMUIStickySectionAdapter<H, T, VH> adapter, boolean sticky) {
        adapter.mLayout = this;
        mRecyclerView.setAdapter(adapter);
        if (sticky) {
            StickyHeader<VH> stickyHeader = new StickyHeader<>(adapter);
            mRecyclerView.addOnScrollListener(stickyHeader);
            mRecyclerView.addOnLayoutChangeListener(stickyHeader);
        }
    }

    /**
     * Brings position to the top of the list (below the pinned header) when scrollToTop, otherwise
     * just into view.
     */
    void scrollToPosition(int position, boolean scrollToTop) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (scrollToTop && layoutManager instanceof LinearLayoutManager)
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, mStickyContainer.getHeight());
        else
            mRecyclerView.scrollToPosition(position);
    }

    /**
     * Keeps the pinned header on the section of the top row, after every scroll and layout. Above
     * the first section (a whole-list row on top) the first header is bound but hidden, so its
     * height is known for scrollToPosition.
     */
    private class StickyHeader<VH extends QMUIStickySectionAdapter.ViewHolder> extends RecyclerView.OnScrollListener
            implements OnLayoutChangeListener {
        private final QMUIStickySectionAdapter<?, ?, VH> mAdapter;
        private VH mHolder;
        private int mBoundPosition = RecyclerView.NO_POSITION;
        private Object mBoundIndex;

        StickyHeader(QMUIStickySectionAdapter<?, ?, VH> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            update();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            update();
        }

        private void update() {
            View first = mRecyclerView.getChildAt(0);
            int position = first == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(first);
            int sectionIndex = position == RecyclerView.NO_POSITION ? QMUISection.SECTION_INDEX_UNKNOWN : mAdapter.getSectionIndex(position);
            // The real header fully in place needs no copy over it.
            boolean pinned = sectionIndex >= 0 && !(mAdapter.getItemIndex(position) == QMUISection.ITEM_INDEX_SECTION_HEADER
                    && first.getTop() >= 0);
            int headerPosition = mAdapter.findPosition(Math.max(sectionIndex, 0), QMUISection.ITEM_INDEX_SECTION_HEADER, false);
            if (headerPosition == RecyclerView.NO_POSITION) {
                mStickyContainer.setVisibility(INVISIBLE);
                return;
            }
            if (mHolder == null) {
                mHolder = mAdapter.createViewHolder(mStickyContainer, QMUIStickySectionAdapter.ITEM_TYPE_SECTION_HEADER);
                mStickyContainer.addView(mHolder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            if (headerPosition != mBoundPosition || mBoundIndex != mAdapter.mIndex) {
                mAdapter.bindViewHolder(mHolder, headerPosition);
                mBoundPosition = headerPosition;
                mBoundIndex = mAdapter.mIndex;
            }
            // Added or bound during the list's own layout pass, the copy would keep the container's
            // old size until something measured it again.
            if (mStickyContainer.isLayoutRequested()) {
                mStickyContainer.measure(MeasureSpec.makeMeasureSpec(mRecyclerView.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mStickyContainer.layout(0, 0, mStickyContainer.getMeasuredWidth(), mStickyContainer.getMeasuredHeight());
            }
            mStickyContainer.setVisibility(pinned ? VISIBLE : INVISIBLE);
            int offset = 0;
            for (int i = 1; i < mRecyclerView.getChildCount(); i++) {
                View child = mRecyclerView.getChildAt(i);
                int childPosition = mRecyclerView.getChildAdapterPosition(child);
                if (childPosition != RecyclerView.NO_POSITION && childPosition > headerPosition
                        && mAdapter.getItemIndex(childPosition) == QMUISection.ITEM_INDEX_SECTION_HEADER) {
                    offset = Math.min(0, child.getTop() - mStickyContainer.getHeight());
                    break;
                }
            }
            mStickyContainer.setTranslationY(offset);
        }
    }
}
