/*
 * Builds the reward page in code: a bank card area, a link to reward details, a recommendation
 * banner and a rules text. initView hides both the "no card" row and the card panel, and if the
 * user is logged in, requestCard decides which one to show while requestRule fills the rules text.
 * EventBus events from CardDetailFragment and BindCardFragment switch between these states: the
 * first shows the prompt, and the second hides it and fetches the card again. Registration in
 * onCreate and unregistration in onDestroy cover the whole view lifetime.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.BaseToolbar;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.RecommendFragment;
import com.pelmetor.app.dgw.fragment.money.DKDetailFragment;
import com.pelmetor.app.dgw.fragment.money.MoneyDetailFragment;
import com.pelmetor.app.dgw.model.BankCard;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;

public class Tab2Fragment extends BaseFragment {
    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }

    @Override
    public void initView(View root, LayoutInflater inflater) {
        initSelfLoadImg(root.findViewById(R.id.load));
        BaseToolbar toolbar = (BaseToolbar) root.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("我的赏金");
        toolbar.addRightText("打款明细", ContextCompat.getColor(getContext(), R.color.white), 14, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), DKDetailFragment.class, null);
            }
        });
        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.root);
        // The click listener is set on the parent of the title view, so tapping that row opens
        // BindCardFragment.
        TextView[] views = ViewTool.addUpDownView(inflater, linearLayout, true);
        views[0].setText("我的银行卡");
        views[1].setText("您暂未提供银行卡号，现在提供");
        ((View) views[0].getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), BindCardFragment.class, null);
            }
        });
        // The prompt's parent row is kept hidden until requestCard finds no card or an event
        // reports the card was removed.
        noCardView = views[1];
        ((View) noCardView.getParent()).setVisibility(View.GONE);
        // The card panel is a RelativeLayout holding a red-background block, centred vertically
        // with 10dp margins, and a status icon aligned to the right; it stays hidden until a card
        // loads.
        cardView = new RelativeLayout(getContext());
        cardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(getContext());
        int margin = Utils.convertDIP2PX(getContext(), 10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMargins(margin, margin, margin, margin);
        content.setLayoutParams(params);
        content.setBackgroundResource(R.mipmap.card_red_bg);
        TextView textView = new TextView(getContext());
        // The padding is 20dp and the line spacing is 1.5 because requestCard writes two lines
        // here, the bank name and the card number.
        textView.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textView.getPaint().setFakeBoldText(true);
        textView.setTextSize(16);
        textView.setLineSpacing(0, 1.5f);
        content.addView(textView);
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        statusView = new ImageView(getContext());
        statusView.setLayoutParams(params);
        statusView.setImageResource(R.mipmap.icon_ysh);
        cardView.addView(content);
        cardView.addView(statusView);
        linearLayout.addView(cardView);
        // The card's text view is saved in the field before the local variable is reused for the
        // details row; requestCard writes the bank text through this field.
        this.textView = textView;
        cardView.setVisibility(View.GONE);
        ViewTool.addEmpty(inflater, linearLayout, Utils.convertDIP2PX(getContext(), 10));
        textView = ViewTool.addIconText(inflater, linearLayout);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_money, 0, R.mipmap.icon_arror_right, 0);
        textView.setText("赏金明细");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), MoneyDetailFragment.class, null);
            }
        });
        ImageView imageView = ViewTool.addImgView(linearLayout);
        imageView.setImageResource(R.mipmap.money_banner);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner opens RecommendFragment only when the user is logged in; otherwise a
                // dialog appears in which only the R.string.ok button opens LoginFragment.
                if (MyApp.getInstance().isLogin()) {
                    FragmentUtil.navigateToInNewActivity(getActivity(), RecommendFragment.class, null);
                } else {
                    new AppDialogBuilder(getContext()).setMessage("请先登录").setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentUtil.navigateToInNewActivity(getActivity(), LoginFragment.class, null);
                        }
                    }).create().show();
                }
            }
        });
        tipView = ViewTool.addLabelGroupText(inflater, linearLayout, "赏金管理规则");
        tipView.setTextSize(13);
        tipView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_drak));
        tipView.setSingleLine(false);
        // When the user is logged out, no request is made, so the card area and the rules text
        // stay empty and hidden.
        if (MyApp.getInstance().isLogin()) {
            requestCard();
            requestRule();
        }
    }

    /**
     * Parses the response as a raw list of Gson maps, stores each ruleIntroduction in MyApp by its
     * ruleType, then shows rule type 1; a failure leaves the text unchanged.
     */
    private void requestRule() {
        postRequest("https://jobs.example:8080/api/basic/ruleInformationList", Constant.makeParam(), new HttpCallBack<RespObj>() {
            @Override
            public void onSuccess(RespObj obj) {
                if (obj.code == 200) {
                    ArrayList<LinkedTreeMap> list = (ArrayList<LinkedTreeMap>) obj.data;
                    for (LinkedTreeMap map : list) {
                        // ruleType arrives either as a string or as a Gson-parsed number
                        int type = (map.get("ruleType") instanceof String ? Integer.parseInt(map.get("ruleType").toString()) : (int) ((Double) map.get("ruleType")).doubleValue());
                        MyApp.getInstance().setRule(type, map.get("ruleIntroduction").toString());
                    }
                    // This runs after the loop, so tipView shows type 1 only after every rule has
                    // been stored.
                    tipView.setText(MyApp.getInstance().getRule(1));
                }
            }

            @Override
            public void onfail() {

            }
        });
    }

    /**
     * Shows the loading image, then on code 200 shows either the "no card" prompt or the filled
     * card panel; other codes show the server message in a dialog.
     */
    private void requestCard() {
        showSelfLoadImg();
        postRequest("https://jobs.example:8080/api/reward/getMyBankCard", Constant.makeParam(), new HttpCallBack<RespObj<BankCard>>() {
            @Override
            public void onfail() {
                dismissSelfLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(final RespObj<BankCard> obj) {
                dismissSelfLoadImg();
                if (obj.code == 200) {
                    // A null card, or one whose string form is empty, counts as having no card.
                    if (obj.data == null || TextUtils.isEmpty(obj.data.toString())) {
                        ((View) noCardView.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // The card detail screen receives the response's BankCard object
                                // under the key "model".
                                bundle.putSerializable("model", (Serializable) obj.data);
                                FragmentUtil.navigateToInNewActivity(getActivity(), CardDetailFragment.class, bundle);
                            }
                        });
                        cardView.setVisibility(View.VISIBLE);
                        textView.setText(obj.data.getBank() + "\n" + obj.data.showCardnumber());
                        // A check result of exactly "1" shows icon_ysh; any other value, including
                        // null, shows icon_wsh.
                        if ("1".equals(obj.data.getCheckresult())) {
                            statusView.setImageResource(R.mipmap.icon_ysh);
                        } else {
                            statusView.setImageResource(R.mipmap.icon_wsh);
                        }
                    }
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
            }
        });
    }

    /**
     * Masks all but the last four characters with stars and adds a space after every fourth star;
     * "1234567890" has 6 masked characters and becomes "**** **7890". Strings shorter than 5 are
     * returned unchanged.
     */
    public String showCardnumber(String str) {
        if (str.length() < 5) {
            return str;
        }
        String result = "";
        for (int i = 0; i < str.length() - 4; i++) {
            result += "*";
            if (i % 4 == 3)
                result += " ";
        }
        result += str.substring(str.length() - 4);
        return result;
    }

    private TextView tipView;
    private TextView textView;
    private ImageView statusView;
    private RelativeLayout cardView;
    private View noCardView;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registration here and unregistration in onDestroy let card events update this page while
        // it is in the back stack.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes views; the sender is matched by class identity,
     * and events from other classes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EventModel model) {
        if (model.fromClass == CardDetailFragment.class) {
            cardView.setVisibility(View.GONE);
            ((View) noCardView.getParent()).setVisibility(View.VISIBLE);
        } else if (model.fromClass == BindCardFragment.class) {
            ((View) noCardView.getParent()).setVisibility(View.GONE);
            requestCard();
        }
    }
}
