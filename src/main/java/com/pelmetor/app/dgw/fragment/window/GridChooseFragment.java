package com.pelmetor.app.dgw.fragment.window;

import android.os.Bundle;

import com.pelmetor.app.dgw.model.ChooseItem;

import java.util.Arrays;
import java.util.List;

/**
 * Picks one option (answers "model") or, with "multi", several (answers "ids" and "names",
 * comma-joined, pre-checking the ids in "choose"). "type" is echoed so the caller can tell its
 * pickers apart; "num" is the number of columns.
 */
public class GridChooseFragment extends BaseWindowFragment {

    private List<ChooseItem> items;
    private boolean multi;

    @Override
    protected void initChoose(List<ChooseItem> model) {
        items = model;
        multi = getArguments().getBoolean("multi");
        if (multi) {
            List<String> choose = Arrays.asList(getArguments().getString("choose", "").split(","));
            for (ChooseItem item : model) {
                item.setIsCheck(choose.contains(item.getId()));
            }
            showOk();
        }
        addGrid(null, model, getArguments().getInt("num", 3));
    }

    @Override
    protected void onChoose(ChooseItem item) {
        if (multi) {
            super.onChoose(item);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", item);
        bundle.putInt("type", getArguments().getInt("type"));
        answer(bundle);
    }

    @Override
    protected void onOk() {
        String ids = chosenIds(items);
        if (ids == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("type", getArguments().getInt("type"));
        bundle.putString("ids", ids);
        bundle.putString("names", join(items, false));
        answer(bundle);
    }
}
