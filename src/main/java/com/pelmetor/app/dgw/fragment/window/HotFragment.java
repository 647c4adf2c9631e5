package com.pelmetor.app.dgw.fragment.window;

import android.os.Bundle;

import com.pelmetor.app.dgw.model.ChooseItem;

import java.util.List;

/**
 * Picks hot jobs (title = job name, text = salary range; the current ones come checked).
 * Answers "hot" (ids) and "hotText" (names), comma-joined.
 */
public class HotFragment extends BaseWindowFragment {

    private List<ChooseItem> items;

    @Override
    protected void initChoose(List<ChooseItem> model) {
        items = model;
        addGrid("热门岗位", model, 2);
        showOk();
    }

    @Override
    protected void onOk() {
        String ids = chosenIds(items);
        if (ids == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("hot", ids);
        bundle.putString("hotText", join(items, false));
        answer(bundle);
    }
}
