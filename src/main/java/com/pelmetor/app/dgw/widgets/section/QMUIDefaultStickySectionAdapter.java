package com.pelmetor.app.dgw.widgets.section;

/**
 * The sticky-section adapter on the plain ViewHolder, for subclasses that need no holder type of
 * their own.
 */
public abstract class QMUIDefaultStickySectionAdapter<H extends QMUISection.Model<H>, T extends QMUISection.Model<T>>
        extends QMUIStickySectionAdapter<H, T, QMUIStickySectionAdapter.ViewHolder> {
}
