/*
 * Shows the signed-in employee's received messages in a card-styled list and marks a message read
 * when it is tapped. initView builds the list and a call button that dials the account's broker
 * phone, sets up MsgAdapter, then calls request() to load messages for the account id. Tapping an
 * unread item calls read(), which on a 200 reply sets the item's read flag to "1" and refreshes
 * the list so the unread icon disappears. After each load attempt the empty view is shown only
 * when the adapter holds no rows.
 */
package com.pelmetor.app.dgw.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.model.MsgItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;
import java.util.Map;

public class MsgFragment extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.msg_listview;
    }

    private MsgAdapter adapter;

    /**
     * Adapter for MsgItem rows. newView inflates msg_item and stores a ViewHolder in the view's
     * tag, and bindView reads it back, so bindView works only on views that newView made.
     */
    private class MsgAdapter extends EnhancedAdapter<MsgItem> {

        public MsgAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.msg_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.subView = (TextView) convertView.findViewById(R.id.text);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            MsgItem msg = getItem(position);
            holder.subView.setText(msg.getContent());
            holder.timeView.setText(msg.getCreatetime());
            // Messagetype values "0", "1" and "2" map to three fixed titles; any other value sets
            // no title here.
            if ("0".equals(msg.getMessagetype())) {
                holder.titleView.setText("系统通知");
            } else if ("1".equals(msg.getMessagetype())) {
                holder.titleView.setText("面试通知");
            } else if ("2".equals(msg.getMessagetype())) {
                holder.titleView.setText("体检通知");
            }
            // Only a readflag of "1" counts as read. Every other value, including null, puts the
            // unread icon at the left of the title.
            if ("1".equals(msg.getReadflag())) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_unread, 0, 0, 0);
            }
        }

        private class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView subView;
        }
    }

    @Override
    public void initView(View convertView, LayoutInflater inflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("消息记录");
        initLoadImg(null);
        ListView list = (ListView) convertView.findViewById(R.id.list);
        convertView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the broker phone stored on the signed-in account through the inherited
                // makeCall.
                makeCall(MyApp.getInstance().getAccount().getBrokerPhone());
            }
        });
        // The list's parent FrameLayout hosts the empty view added by addEmpty and supplies the
        // gray background behind the cards.
        FrameLayout parent = (FrameLayout) list.getParent();
        addEmpty(inflater, parent);
        parent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_gray));
        // A 10dp inset plus 10dp gray dividers makes the rows look like
        // separate cards on the gray background.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int spacing = Utils.convertDIP2PX(getContext(), 10);
        params.setMargins(spacing, spacing, spacing, spacing);
        list.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.line_gray)));
        list.setDividerHeight(spacing);
        list.setLayoutParams(params);
        adapter = new MsgAdapter(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items flagged "0" trigger read(), so tapping an item that is already read
                // sends no request.
                MsgItem msg = (MsgItem) parent.getItemAtPosition(position);
                if (msg != null) {
                    if ("0".equals(msg.getReadflag())) {
                        read(msg);
                    }
                }
            }
        });
        request();
    }

    /**
     * Loads messages for the account id and appends them with addAll. A non-200 reply shows the
     * server message and leaves any existing rows in place.
     */
    private void request() {
        showLoadImg();
        Map<String, String> params = Constant.makeParam();
        params.put("employeeid", MyApp.getInstance().getAccount().getId());
        postRequest("https://www.jobportal.example:8080/api/messagePush/receiveList", params, new HttpCallBack<RespObj<ArrayList<MsgItem>>>() {
            @Override
            public void onfail() {
                showError();
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(RespObj<ArrayList<MsgItem>> obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    adapter.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts the receive id to the detail endpoint. The item is switched to read in memory only
     * after a 200 reply, and a network failure changes nothing.
     */
    private void read(final MsgItem item) {
        Map<String, String> params = Constant.makeParam();
        params.put("receiveid", item.getReceiveid());
        postRequest("https://www.jobportal.example:8080/api/messagePush/receiveDetail", params, new HttpCallBack<RespObj>() {
            @Override
            public void onSuccess(RespObj obj) {
                if (obj.code == 200) {
                    item.setReadflag("1");
                    adapter.notifyDataSetChanged();
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
            }

            @Override
            public void onfail() {
            }
        });
    }

}
