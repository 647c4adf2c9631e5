package com.pelmetor.app.dgw.fragment.window;

import android.os.Bundle;

import com.pelmetor.app.dgw.model.ChooseItem;

import java.util.List;

/**
 * The welfare and salary filter. "model" holds two group headers (welfare, then salary) whose
 * tags are their item lists; each item's tag is its header and its position is 1 for welfare
 * (several may be chosen) and 0 for salary (one). Answers "welfare" (ids), "welfareText" (names)
 * and "salary" (id), each "" when nothing is chosen.
 */
public class FilterFragment extends BaseWindowFragment {

    private List<ChooseItem> groups;

    @Override
    protected void initChoose(List<ChooseItem> model) {
        groups = model;
        for (ChooseItem group : model) {
            addGrid(group.getTitle(), (List<ChooseItem>) group.getTag(), 3);
        }
        showOk();
    }

    @Override
    protected void onChoose(ChooseItem item) {
        if (item.getPosition() == 0) {
            for (ChooseItem other : (List<ChooseItem>) ((ChooseItem) item.getTag()).getTag()) {
                if (other != item)
                    other.setIsCheck(false);
            }
        }
        super.onChoose(item);
    }

    @Override
    protected void onOk() {
        List<ChooseItem> welfare = (List<ChooseItem>) groups.get(0).getTag();
        Bundle bundle = new Bundle();
        bundle.putString("welfare", join(welfare, true));
        bundle.putString("welfareText", join(welfare, false));
        bundle.putString("salary", join((List<ChooseItem>) groups.get(1).getTag(), true));
        answer(bundle);
    }
}
