package com.pelmetor.app.dgw.widgets.section;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a sticky-section list: a header model and its item models. A folded section shows
 * its header only.
 */
public class QMUISection<H extends QMUISection.Model<H>, T extends QMUISection.Model<T>> {
    /** Item index of a section's header row. */
    public static final int ITEM_INDEX_SECTION_HEADER = -1;
    /** A custom index c is kept as ITEM_INDEX_CUSTOM_OFFSET + c, so it never meets the header or an item. */
    public static final int ITEM_INDEX_CUSTOM_OFFSET = -1000;
    /** Section index of a row that belongs to no section (a whole-list custom row). */
    public static final int SECTION_INDEX_UNKNOWN = -1;

    private final H mHeader;
    private final List<T> mItems;
    private boolean mIsFold;

    public QMUISection(H header, List<T> items, boolean isFold) {
        mHeader = header;
        mItems = items;
        mIsFold = isFold;
    }

    public H getHeader() {
        return mHeader;
    }

    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns null when index is out of range.
     */
    public T getItemAt(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    int indexOf(T item) {
        return mItems.indexOf(item);
    }

    public boolean isFold() {
        return mIsFold;
    }

    void setFold(boolean isFold) {
        mIsFold = isFold;
    }

    /**
     * A copy of the header, the items and the fold state, kept by the adapter as the old side of
     * the next diff.
     */
    QMUISection<H, T> cloneForDiff() {
        List<T> items = new ArrayList<>();
        for (T item : mItems) {
            items.add(item.cloneForDiff());
        }
        return new QMUISection<>(mHeader.cloneForDiff(), items, mIsFold);
    }

    public interface Model<T> {
        T cloneForDiff();

        boolean isSameItem(T other);

        boolean isSameContent(T other);
    }
}
