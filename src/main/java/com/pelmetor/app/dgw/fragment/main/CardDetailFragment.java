/*
 * Shows one bound bank card taken from the fragment arguments and lets the user unbind it.
 * initView reads the BankCard, paints the status bar, toolbar and background in the card color,
 * and adds a centered two-line label and a delete button. Confirming in the dialog calls post,
 * which sends the card number for deletion and, on success, shows a dialog that closes the
 * activity and broadcasts an EventModel.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.BankCard;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class CardDetailFragment extends BaseFragment{

    private BankCard bankCard;
    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        // The status bar is recolored only on API level 23 and above; older versions keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setTranslucent(getActivity().getWindow(), true);
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getContext(), R.color.card_red), true);
        }
        initLoadImg(null);
        // The arguments must carry a BankCard under the key model; without it bankCard is null and
        // building the label text below throws.
        bankCard = (BankCard) getArguments().getSerializable("model");
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().getRootView().setBackgroundColor(ContextCompat.getColor(getContext(),R.color.card_red));
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.card_red));
        // 40 dp converted to pixels pads the label above and below; at a density of 3 that is 120
        // px on each side.
        int padding = Utils.convertDIP2PX(getContext(), 40);
        TextView view = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.getPaint().setFakeBoldText(true);
        // The first line is the bank name and the second is the display form from showCardnumber,
        // while post sends the value from getCardnumber.
        view.setText(bankCard.getBank()+"\n"+bankCard.showCardnumber());
        view.setTextSize(16);
        view.setLineSpacing(0, 1.5f);
        root.addView(view);

        TextView deleteBtn = ViewTool.addBtnView(inflater, (LinearLayout) rootView.findViewById(R.id.bottom), "删除银行卡");
        deleteBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the negative button starts the deletion; the positive button has no
                // listener and just dismisses the dialog.
                new AppDialogBuilder(getContext())
                        .setMessage("确定要解除这张银行卡吗？")
                        .setPositiveButton(R.string.card_del_1, null)
                        .setNegativeButton(R.string.card_del_2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                post();
                            }
                        }).create().show();
            }
        });
        deleteBtn.setBackgroundResource(R.drawable.btn_white);
    }

    private void post(){
        showLoadImg();
        Map p = Constant.makeParam();
        // The card number alone identifies the card to delete, added to the shared parameters from
        // Constant.makeParam.
        p.put("cardnumber", bankCard.getCardnumber());
        postRequest("https://www.app-server.example:8080/api/reward/deleteBankCard", p, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj data) {
                dismissLoadImg();
                if (data.code == 200) {
                    ViewTool.showDialogSuccess(getContext(), data.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                    // The event carries only fromClass, with no bundle, and is posted at once
                    // rather than after the dialog closes.
                    EventModel e = new EventModel();
                    e.fromClass = CardDetailFragment.class;
                    EventBus.getDefault().post(e);
                } else {
                    ViewTool.showDialogFailed(getContext(), data.message, null);
                }
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.two_scrollview;
    }
}
