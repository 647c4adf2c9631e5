/*
 * Section header model for QMUISection, identified only by an immutable int type.
 */
package com.pelmetor.app.dgw.model;

import com.pelmetor.app.dgw.widgets.section.QMUISection;

public class SectionHeader implements QMUISection.Model<SectionHeader> {
    private final int type;

    public SectionHeader(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The copy carries only the type, which is all the state the header has.
     */
    @Override
    public SectionHeader cloneForDiff() {
        return new SectionHeader(getType());
    }

    @Override
    public boolean isSameItem(SectionHeader other) {
        return this.type == other.type;
    }

    /**
     * Content always counts as equal, so only the type comparison in isSameItem can tell two
     * headers apart.
     */
    @Override
    public boolean isSameContent(SectionHeader other) {
        return true;
    }
}
