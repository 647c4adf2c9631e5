/*
 * Shows the device contacts as a list grouped under first-letter headers, lets the user tick up to
 * ten, and sends the picks back through EventBus. initView wires the list, the side-bar letter
 * index and the confirm action. It then reads contacts on a background thread and hands them to
 * setData on the UI thread; a read failure shows a toast and closes the activity. setData fills
 * the adapter with header and contact rows. The click listener toggles contact rows and keeps
 * count in step with the ticked ones, and post joins the ticked contacts into one string.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.ContactBean;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.tools.ContactUtil;
import com.pelmetor.app.dgw.widgets.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends BaseFragment {

    /**
     * Holds header rows and contact rows in display order; contact rows are type 1 and carry their
     * ContactBean as the tag.
     */
    private ItemAdapter itemAdapter;
    /**
     * Number of currently ticked contact rows, kept at no more than 10 by the click listener.
     */
    private int count = 0;

    /**
     * Adds rows to the adapter without clearing it first.
     */
    public void setData(List<ContactBean> beans) {
        Map<String, List<ChooseItem>> map = new HashMap<>();
        List<String> chars = new ArrayList<>();
        for (ContactBean bean : beans) {
            // The group key is the upper-cased first character of the name's pinyin from
            // ContactUtil, so a name whose pinyin starts with "zhang" goes under "Z".
            String py = ContactUtil.getPingYin(bean.getName()).substring(0, 1).toUpperCase();
            // chars records each key once, in first-seen order, until the sort below reorders it.
            if (!map.containsKey(py)) {
                map.put(py, new ArrayList<ChooseItem>());
                chars.add(py);
            }
            ChooseItem item = new ChooseItem();
            item.setTitle(bean.getName());
            item.setText(bean.getPhoneNumber());
            // Type 1 marks a selectable contact row; the header rows added later are not given a
            // type.
            item.setType(1);
            item.setTag(bean);
            map.get(py).add(item);
        }
        // letters A-Z first, any other leading character after them
        Collections.sort(chars, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (TextUtils.isEmpty(lhs) || TextUtils.isEmpty(rhs))
                    return -1;
                String l = ("" + lhs.charAt(0)).toUpperCase();
                String r = ("" + rhs.charAt(0)).toUpperCase();
                int lf = 0, rf = 0;
                // For a one-character String, hashCode equals its char code, so this tests whether
                // the key lies outside 'A'..'Z'. For "#" against "B", lf=1 and rf=0, so the method
                // returns 1 and "#" sorts after "B".
                if (l.hashCode() < "A".hashCode() || l.hashCode() > "Z".hashCode())
                    lf = 1;
                if (r.hashCode() < "A".hashCode() || r.hashCode() > "Z".hashCode())
                    rf = 1;
                if (lf != 0 && rf == 0)
                    return 1;
                if (lf == 0 && rf != 0)
                    return -1;
                // Two letters, or two non-letters, fall back to plain string order.
                return lhs.compareTo(rhs);
            }
        });
        // Each group is written as one header row followed by its contacts, and the side-bar
        // lookup and bindView rely on that layout.
        for (String py : chars) {
            ChooseItem item = new ChooseItem();
            item.setTitle(py);
            itemAdapter.addItem(item);
            itemAdapter.addAll(map.get(py));
        }
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView(final View view, LayoutInflater inflater) {
        getToolbar().setTitle("通讯录导入");
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().addRightText("确定", Color.WHITE, 14, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        initLoadImg(null);
        itemAdapter = new ItemAdapter(getContext());
        final ListView lv = (ListView) view.findViewById(R.id.can_content_view);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ChooseItem item = (ChooseItem) parent.getItemAtPosition(position);
                if (item != null && item.getType() == 1) {
                    if (!item.isCheck()) {
                        // With count at 10, ticking another contact is refused and the row stays
                        // unticked; unticking always decrements, so count tracks the ticked rows.
                        if (count == 10) {
                            Utils.showToast(getContext(), "单次最多导入10条");
                            return;
                        } else {
                            count++;
                        }
                    } else {
                        count--;
                    }
                    item.setIsCheck(!item.isCheck());
                    itemAdapter.notifyDataSetChanged();
                }
            }
        });
        ((SideBar) view.findViewById(R.id.right_side)).setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Scans linearly for the header row whose title equals the touched letter; a
                // letter with no contacts leaves the list where it is.
                for (int i = 0; i < itemAdapter.getCount(); i++) {
                    ChooseItem item = itemAdapter.getItem(i);
                    if (item.getType() == 0 && item.getTitle().equals(s)) {
                        lv.setSelection(i);
                        break;
                    }
                }
            }
        });
        lv.setAdapter(itemAdapter);
        initLoadImg(null);
        showLoadImg();
        // Contacts are read off the UI thread, and results or errors are posted back with
        // runOnUiThread. That step is skipped when the fragment has no activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<ContactBean> contacts = ContactUtil.findAllContacts(getContext());
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadImg();
                                setData(contacts);
                            }
                        });
                } catch (Throwable e) {
                    // Catching Throwable routes any failure while reading contacts to the
                    // toast-and-finish path.
                    e.printStackTrace();
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadImg();
                                Utils.showToast(getContext(), "获取通讯录数据失败");
                                getActivity().finish();
                            }
                        });
                }
            }
        }).start();

    }

    private void post() {
        // Each ticked contact adds "name-firstNumber,", so two picks give "A-111,B-222," before
        // the trailing comma is dropped.
        String phones = "";
        for (int i = 0; i < itemAdapter.getCount(); i++) {
            ChooseItem item = itemAdapter.getItem(i);
            if (item.getType() == 1 && item.isCheck()) {
                ContactBean bean = (ContactBean) item.getTag();
                phones += String.format("%s-%s,", bean.getName(), bean.getFirstPhoneNumber());
            }
        }
        // An empty string means no contact is ticked, so nothing is posted and the screen stays
        // open.
        if (TextUtils.isEmpty(phones)) {
            Utils.showToast(getContext(), "请先选择人员");
            return;
        }
        phones = phones.substring(0, phones.length() - 1);
        EventModel event = new EventModel();
        event.bundle = new Bundle();
        // fromClass lets EventBus subscribers tell which screen sent the event; the joined string
        // travels under the "data" key.
        event.fromClass = ContactFragment.class;
        event.bundle.putString("data", phones);
        EventBus.getDefault().post(event);
        getActivity().finish();
    }

    @Override
    public int layoutId() {
        return R.layout.quick_listview;
    }

    private class ItemAdapter extends EnhancedAdapter<ChooseItem> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int index) {
            ChooseItem item = getItem(index), next = getItem(index + 1);
            ViewHolder holder = (ViewHolder) view.getTag();

            // The divider is hidden on a contact row directly followed by a header row, so the
            // header itself separates the groups.
            if (next != null && next.getType() != item.getType() && item.getType() == 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                // Guarded because findViewById returns null when the inflated layout has no view
                // with that id.
                if (holder.lineView != null)
                    holder.lineView.setVisibility(View.VISIBLE);
            }
            if (item.getType() == 1) {
                if (item.isCheck())
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_check_press, 0, 0, 0);
                else
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_check_normal, 0, 0, 0);
                holder.titleView.setText(item.getTitle() + " " + item.getText());
            } else {
                holder.titleView.setText(item.getTitle());
            }

        }

        /**
         * The row type doubles as the view type, so it must be 0 or 1 to stay below
         * getViewTypeCount of 2.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        protected View newView(Context context, int index, ViewGroup group) {
            View view;
            // Type 0 rows, the headers, use the header layout; all other rows use the contact row
            // layout.
            if (getItemViewType(index) == 0)
                view = inflater.inflate(R.layout.contact_header, group, false);
            else
                view = inflater.inflate(R.layout.contact_item, group, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.lineView = view.findViewById(R.id.line);
            view.setTag(holder);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private class ViewHolder {
            TextView titleView;
            View lineView;
        }

    }
}
