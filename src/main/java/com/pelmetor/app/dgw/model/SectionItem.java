/*
 * Section item model for QMUISection, identified only by an immutable int type.
 */
package com.pelmetor.app.dgw.model;

import com.pelmetor.app.dgw.widgets.section.QMUISection;

public class SectionItem implements QMUISection.Model<SectionItem> {
    private final int type;

    public SectionItem(int type) {
        this.type = type;
    }

    /**
     * Returns the int type despite its name. cloneForDiff uses it to build the copy.
     */
    public int getText() {
        return type;
    }

    @Override
    public SectionItem cloneForDiff() {
        return new SectionItem(getText());
    }

    @Override
    public boolean isSameItem(SectionItem other) {
        return this.type == other.type;
    }

    /**
     * Always true, so items with equal types count as identical in both item and content.
     */
    @Override
    public boolean isSameContent(SectionItem other) {
        return true;
    }
}
