/*
 * Shows the signed-in user's broker. initView builds a ListView whose only visible content is an
 * inflated header, keeps the header's views in fields, and then calls request(). request() fetches
 * the broker record and, on a 200 code, fills the header. Only then does it wire the call, copy
 * and change buttons, so those buttons do nothing until a load succeeds. The change button opens a
 * reason dialog whose confirm path calls changePost(), which submits the reason and finishes the
 * host activity once the success dialog is acknowledged.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.model.Broker;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ImageTool;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import java.util.Map;

/**
 * 我的经纪人
 */

public class MyAgentFragment extends BaseFragment {


    /**
     * Header views are looked up once in initView and written later from the network callback;
     * they stay null until initView has run.
     */
    private ItemAdapter adapter;
    private ImageView imgView;
    private TextView nameView;
    private TextView phoneView;
    private ImageView callView;
    private ImageView statusView;
    private TextView wxView;
    private TextView copyView;
    private TextView changeView;

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("我的经纪人");
        initLoadImg(null);

        ListView listView = rootView.findViewById(R.id.list);
        adapter = new ItemAdapter(getContext());

        // Inflated with a null parent, so the header root gets default layout params from the
        // ListView when it is added.
        View headerView = inflater.inflate(R.layout.agent_header, null);
        imgView = headerView.findViewById(R.id.image);
        nameView = headerView.findViewById(R.id.title);

        phoneView = headerView.findViewById(R.id.text);
        callView = headerView.findViewById(R.id.button1);

        statusView = headerView.findViewById(R.id.status);
        wxView = headerView.findViewById(R.id.text1);
        copyView = headerView.findViewById(R.id.button2);
        changeView = headerView.findViewById(R.id.button3);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set; setting an adapter is also what lets the ListView
        // show the header at all.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        request();
    }

    private void request() {
        // The loading indicator shown here is cleared by dismissLoadImg in onSuccess; on failure
        // showError takes over the screen instead.
        showLoadImg();
        postRequest("https://www.app.example:8080/api/user/getMyBroker", Constant.makeParam(), new HttpCallBack<RespObj<Broker>>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj<Broker> obj) {
                dismissLoadImg();
                // The response can arrive after the fragment has left its activity; returning here
                // keeps the code below from touching views or building dialogs without a context,
                // while the loading indicator has already been dismissed.
                if (getContext() == null)
                    return;
                if (obj.code == 200) {
                    ImageTool.loadPerson(getContext(), obj.data.getIcon(), imgView);
                    nameView.setText(obj.data.getUsername());
                    phoneView.setText(obj.data.getTelephone());
                    wxView.setText(obj.data.getWeixin());
                    // Dials whatever phoneView shows at click time, which is the telephone value
                    // set just above.
                    callView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            makeCall(phoneView.getText().toString());
                        }
                    });
                    // Maps the server's applyflag to a status badge: "1" shows agent_2, "2" shows
                    // agent_3, "3" shows agent_1. Any other value, including null, leaves the
                    // layout's image untouched, and calling equals on the literal avoids a
                    // NullPointerException when the flag is missing.
                    if ("1".equals(obj.data.getApplyflag())) {
                        statusView.setImageResource(R.mipmap.agent_2);
                    } else if ("2".equals(obj.data.getApplyflag())) {
                        statusView.setImageResource(R.mipmap.agent_3);
                    } else if ("3".equals(obj.data.getApplyflag())) {
                        statusView.setImageResource(R.mipmap.agent_1);
                    }

                    copyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the weixin text currently shown in wxView and confirms with a
                            // toast.
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(wxView.getText());
                            Utils.showToast(getContext(), "复制成功");
                        }
                    });

                    changeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppDialogBuilder builder = new AppDialogBuilder(getContext());
                            final EditText editText = builder.setEditView("请输入理由");
                            // The cancel-labelled button sits in the positive slot with no
                            // listener, and the ok-labelled button in the negative slot carries
                            // the submit logic.
                            builder.setPositiveButton(R.string.cancel, null)
                                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A reason that is empty after trimming only raises a
                                            // toast and nothing is sent; otherwise the same
                                            // trimmed text is what changePost receives.
                                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                                Utils.showToast(getContext(), "请输入理由");
                                                return;
                                            }
                                            hideSoftInput(editText);
                                            changePost(editText.getText().toString().trim());
                                        }
                                    }).create().show();
                        }
                    });
                } else {
                    // Non-200 codes show the server message in a failure dialog and leave the
                    // buttons without listeners.
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }

            }
        });
    }

    /**
     * Posts the common parameters from Constant.makeParam plus applyreason. Success shows the
     * server message and closes the activity when the dialog button is pressed, and any other code
     * shows a failure dialog and keeps the screen open. A transport failure hides the loader and
     * shows a server-error toast rather than the error screen used by request().
     */
    private void changePost(String value) {
        showLoadImg();
        Map<String, String> map = Constant.makeParam();
        map.put("applyreason", value);
        postRequest("https://www.app.example:8080/api/user/applyChangeBroker", map, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    ViewTool.showDialogSuccess(getContext(), obj.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
                        }
                    });
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }

            }
        });
    }


    @Override
    public int layoutId() {
        return R.layout.listview;
    }


    private class ItemAdapter extends EnhancedAdapter<ChooseItem> {

        public ItemAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
        }

        @Override
        protected View newView(Context context, int position, ViewGroup group) {
            return null;
        }

    }


}
