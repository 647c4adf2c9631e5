package com.pelmetor.app.dgw.widgets.section;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of sections: each section shows its header row, then its items
 * unless folded, with custom rows where the diff callback puts them. setData diffs against the
 * previous data and dispatches the changes.
 */
public abstract class QMUIStickySectionAdapter<H extends QMUISection.Model<H>, T extends QMUISection.Model<T>,
        VH extends QMUIStickySectionAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int ITEM_TYPE_SECTION_HEADER = 0;
    public static final int ITEM_TYPE_SECTION_ITEM = 1;
    /** A custom view type t is given to RecyclerView as ITEM_TYPE_CUSTOM_OFFSET + t. */
    public static final int ITEM_TYPE_CUSTOM_OFFSET = 1000;

    private List<QMUISection<H, T>> mCurrentData = new ArrayList<>();
    private List<QMUISection<H, T>> mBackupData = new ArrayList<>();
    /** Replaced, never changed, by each setData; the sticky header compares it to see new data. */
    QMUISectionDiffCallback.IndexGenerationInfo mIndex = new QMUISectionDiffCallback.IndexGenerationInfo();
    /** Set by QMUIStickySectionLayout.setAdapter; scrolls for scrollToSectionItem. */
    QMUIStickySectionLayout mLayout;

    public final void setData(List<QMUISection<H, T>> data) {
        QMUISectionDiffCallback<H, T> callback = createDiffCallback(mBackupData, data);
        QMUISectionDiffCallback.IndexGenerationInfo index = callback.generateIndex(mIndex);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, false);
        mIndex = index;
        mCurrentData = new ArrayList<>(data);
        mBackupData = new ArrayList<>();
        for (QMUISection<H, T> section : data) {
            mBackupData.add(section.cloneForDiff());
        }
        result.dispatchUpdatesTo(this);
    }

    protected abstract QMUISectionDiffCallback<H, T> createDiffCallback(List<QMUISection<H, T>> oldSections,
                                                                        List<QMUISection<H, T>> newSections);

    /**
     * Returns null when sectionIndex is out of range.
     */
    public QMUISection<H, T> getSectionDirectly(int sectionIndex) {
        return sectionIndex >= 0 && sectionIndex < mCurrentData.size() ? mCurrentData.get(sectionIndex) : null;
    }

    public int getSectionIndex(int position) {
        return mIndex.mSectionIndex.get(position);
    }

    public int getItemIndex(int position) {
        return mIndex.mItemIndex.get(position);
    }

    /**
     * Adapter position of an item (or of the header, for ITEM_INDEX_SECTION_HEADER), or NO_POSITION.
     * With unfold, a folded section is opened first.
     */
    public int findPosition(int sectionIndex, int itemIndex, boolean unfold) {
        QMUISection<H, T> section = getSectionDirectly(sectionIndex);
        if (unfold && section != null && section.isFold()) {
            section.setFold(false);
            setData(mCurrentData);
        }
        for (int i = 0; i < mIndex.size(); i++) {
            if (getSectionIndex(i) == sectionIndex && getItemIndex(i) == itemIndex)
                return i;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Scrolls to the item, opening its section if folded; with scrollToTop it goes right below the
     * pinned header.
     */
    public void scrollToSectionItem(QMUISection<H, T> section, T item, boolean scrollToTop) {
        int position = findPosition(mCurrentData.indexOf(section), section.indexOf(item), true);
        if (position != RecyclerView.NO_POSITION && mLayout != null)
            mLayout.scrollToPosition(position, scrollToTop);
    }

    @Override
    public int getItemCount() {
        return mIndex.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemIndex = getItemIndex(position);
        if (itemIndex == QMUISection.ITEM_INDEX_SECTION_HEADER)
            return ITEM_TYPE_SECTION_HEADER;
        if (itemIndex >= 0)
            return ITEM_TYPE_SECTION_ITEM;
        return ITEM_TYPE_CUSTOM_OFFSET + getCustomItemViewType(itemIndex - QMUISection.ITEM_INDEX_CUSTOM_OFFSET,
                getSectionIndex(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_SECTION_HEADER)
            return onCreateSectionHeaderViewHolder(parent);
        if (viewType == ITEM_TYPE_SECTION_ITEM)
            return onCreateSectionItemViewHolder(parent);
        return onCreateCustomItemViewHolder(parent, viewType - ITEM_TYPE_CUSTOM_OFFSET);
    }

    /**
     * Binds headers and items; a custom row is filled when created.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        int sectionIndex = getSectionIndex(position);
        int itemIndex = getItemIndex(position);
        if (itemIndex == QMUISection.ITEM_INDEX_SECTION_HEADER)
            onBindSectionHeader(holder, position, mCurrentData.get(sectionIndex));
        else if (itemIndex >= 0)
            onBindSectionItem(holder, position, mCurrentData.get(sectionIndex), itemIndex);
    }

    /**
     * View type of a custom row, by its custom index and section index (-1 for whole-list rows).
     * One type (0) unless a subclass tells them apart.
     */
    protected int getCustomItemViewType(int itemIndex, int sectionIndex) {
        return 0;
    }

    protected abstract VH onCreateSectionHeaderViewHolder(ViewGroup parent);

    protected abstract VH onCreateSectionItemViewHolder(ViewGroup parent);

    /**
     * For a row that waits for more data; no section here has any, so the adapter asks for none.
     */
    protected abstract VH onCreateSectionLoadingViewHolder(ViewGroup parent);

    protected abstract VH onCreateCustomItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeader(VH holder, int position, QMUISection<H, T> section);

    protected abstract void onBindSectionItem(VH holder, int position, QMUISection<H, T> section, int itemIndex);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
