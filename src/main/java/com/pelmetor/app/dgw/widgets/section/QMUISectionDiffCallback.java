/*
 * Rows are built as two parallel lists of section index and item index. Row values are: -1 for a
 * header, 0 and up for items, and ITEM_INDEX_CUSTOM_OFFSET plus an index for custom rows.
 * generateIndex must run before DiffUtil asks for sizes, because until then mOldIndex is null. The
 * adapter passes in its current rows as the old side and keeps the returned rows as its new
 * layout.
 */
package com.pelmetor.app.dgw.widgets.section;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a section list out as rows (section index and item index per adapter position, with custom
 * rows the hooks add) and compares the old rows with the new ones for DiffUtil.
 */
public abstract class QMUISectionDiffCallback<H extends QMUISection.Model<H>, T extends QMUISection.Model<T>> extends DiffUtil.Callback {
    /**
     * Sections whose positions mOldIndex describes; the adapter passes its cloned backup here.
     */
    private final List<QMUISection<H, T>> mOldList;
    private final List<QMUISection<H, T>> mNewList;
    /**
     * Not a copy: the adapter's previous index object, read only.
     */
    private IndexGenerationInfo mOldIndex;
    /**
     * Created once per callback and filled by generateIndex.
     */
    private final IndexGenerationInfo mNewIndex = new IndexGenerationInfo();

    public QMUISectionDiffCallback(List<QMUISection<H, T>> oldList, List<QMUISection<H, T>> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    /**
     * Takes the rows the adapter shows now as the old side and builds the rows of the new list.
     */
    IndexGenerationInfo generateIndex(IndexGenerationInfo oldIndex) {
        mOldIndex = oldIndex;
        // Each hook may append custom rows at its point in the layout. A hook that appends nothing
        // leaves the plain header-then-items layout.
        onGenerateCustomIndexBeforeSectionList(mNewIndex, mNewList);
        for (int i = 0; i < mNewList.size(); i++) {
            QMUISection<H, T> section = mNewList.get(i);
            // Every section gets a header row, even when folded. For section 0 with two items and
            // a folded section 1, and no custom rows, the rows are (0,-1),(0,0),(0,1),(1,-1).
            mNewIndex.append(i, QMUISection.ITEM_INDEX_SECTION_HEADER);
            if (section.isFold())
                continue;
            // Skipped for folded sections, so their per-section custom rows vanish along with
            // their items.
            onGenerateCustomIndexBeforeItemList(mNewIndex, section, i);
            for (int j = 0; j < section.getItemCount(); j++) {
                mNewIndex.append(i, j);
            }
            onGenerateCustomIndexAfterItemList(mNewIndex, section, i);
        }
        onGenerateCustomIndexAfterSectionList(mNewIndex, mNewList);
        return mNewIndex;
    }

    protected abstract void onGenerateCustomIndexBeforeSectionList(IndexGenerationInfo indexGenerationInfo, List<QMUISection<H, T>> sectionList);

    protected abstract void onGenerateCustomIndexAfterSectionList(IndexGenerationInfo indexGenerationInfo, List<QMUISection<H, T>> sectionList);

    protected abstract void onGenerateCustomIndexBeforeItemList(IndexGenerationInfo indexGenerationInfo, QMUISection<H, T> section, int sectionIndex);

    protected abstract void onGenerateCustomIndexAfterItemList(IndexGenerationInfo indexGenerationInfo, QMUISection<H, T> section, int sectionIndex);

    /**
     * Whether a custom row kept its content; the sections are null for whole-list rows.
     */
    protected abstract boolean areCustomContentsTheSame(QMUISection<H, T> oldSection, int oldItemIndex,
                                                        QMUISection<H, T> newSection, int newItemIndex);

    @Override
    public int getOldListSize() {
        // Row count of the adapter's previous layout, not the old section count.
        return mOldIndex.size();
    }

    @Override
    public int getNewListSize() {
        return mNewIndex.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Whole-list custom rows carry section index -1, so these come back null for them.
        QMUISection<H, T> oldSection = section(mOldList, mOldIndex, oldItemPosition);
        QMUISection<H, T> newSection = section(mNewList, mNewIndex, newItemPosition);
        int oldItemIndex = mOldIndex.mItemIndex.get(oldItemPosition);
        int newItemIndex = mNewIndex.mItemIndex.get(newItemPosition);
        // A whole-list row matches only another whole-list row with the same custom index, never a
        // row inside a section.
        if (oldSection == null || newSection == null)
            return oldSection == newSection && oldItemIndex == newItemIndex;
        // Different headers make every row of the two sections different, items and custom rows
        // included.
        if (!oldSection.getHeader().isSameItem(newSection.getHeader()))
            return false;
        // Header or custom rows in the same section match only the same kind: -1 with -1, or the
        // same custom value such as -998 with -998.
        if (oldItemIndex < 0 || newItemIndex < 0)
            return oldItemIndex == newItemIndex;
        // Both indexes came from these lists' own layouts, so getItemAt is in range and not null.
        return oldSection.getItemAt(oldItemIndex).isSameItem(newSection.getItemAt(newItemIndex));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        QMUISection<H, T> oldSection = section(mOldList, mOldIndex, oldItemPosition);
        QMUISection<H, T> newSection = section(mNewList, mNewIndex, newItemPosition);
        int oldItemIndex = mOldIndex.mItemIndex.get(oldItemPosition);
        int newItemIndex = mNewIndex.mItemIndex.get(newItemPosition);
        // DiffUtil asks about contents only for pairs that areItemsTheSame accepted, so both rows
        // are the same kind. Removing the offset turns -998 back into custom index 2.
        if (oldItemIndex < QMUISection.ITEM_INDEX_SECTION_HEADER)
            return areCustomContentsTheSame(oldSection, oldItemIndex - QMUISection.ITEM_INDEX_CUSTOM_OFFSET,
                    newSection, newItemIndex - QMUISection.ITEM_INDEX_CUSTOM_OFFSET);
        if (oldItemIndex == QMUISection.ITEM_INDEX_SECTION_HEADER)
            return oldSection.getHeader().isSameContent(newSection.getHeader());
        return oldSection.getItemAt(oldItemIndex).isSameContent(newSection.getItemAt(newItemIndex));
    }

    private QMUISection<H, T> section(List<QMUISection<H, T>> list, IndexGenerationInfo index, int position) {
        int sectionIndex = index.mSectionIndex.get(position);
        // A negative index means a whole-list row, which has no section.
        return sectionIndex < 0 ? null : list.get(sectionIndex);
    }

    /**
     * The rows of one list, in adapter order.
     */
    public static class IndexGenerationInfo {
        /**
         * Entry i of both lists describes adapter position i, so the two lists always have the
         * same length.
         */
        final List<Integer> mSectionIndex = new ArrayList<>();
        final List<Integer> mItemIndex = new ArrayList<>();

        IndexGenerationInfo() {
        }

        /**
         * Adds a custom row that belongs to no section.
         */
        public void appendWholeListCustomIndex(int itemIndex) {
            // Custom index 0 is stored as (-1, -1000), below the header's -1, so it can't be taken
            // for a header or an item.
            append(QMUISection.SECTION_INDEX_UNKNOWN, QMUISection.ITEM_INDEX_CUSTOM_OFFSET + itemIndex);
        }

        void append(int sectionIndex, int itemIndex) {
            mSectionIndex.add(sectionIndex);
            mItemIndex.add(itemIndex);
        }

        int size() {
            return mSectionIndex.size();
        }
    }
}
