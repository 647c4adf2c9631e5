/*
 * Shows the signed-in user's ID verification status and sends them to IdCardPostFragment to
 * verify. initView builds two panels that both start hidden and then calls request, whose server
 * response picks which one to show: a prompt row (root1) that opens the upload screen, or an ID
 * card panel (root2) with the holder's name and number. The fragment is subscribed to EventBus
 * from onCreate to onDestroy. An EventModel posted by IdCardPostFragment after a successful upload
 * triggers request again, so the status refreshes when the user returns.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.IDCard;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class IdCardFragment extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than when the view is shown means the upload fragment's
        // event, posted while it is open in another activity, still reaches this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EventModel model) {
        // Events are matched by the class that sent them, so EventModels from other screens are
        // ignored here.
        if(model.fromClass == IdCardPostFragment.class) {
            request();
        }
    }

    @Override
    public void initView(View view, LayoutInflater mInflater) {
        view.setBackgroundColor(0xFFFFFFFF);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("我的身份证");


        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        // The parent of views[0] is used as the row container: it gets the click listener and is
        // kept as root1 so the whole row can be shown or hidden.
        TextView[] views = ViewTool.addUpDownView(mInflater, root, true);
        views[0].setText("身份认证");
        views[1].setText("您暂未进行身份认证，立即去认证");
        descView = views[1];
        ((View)views[0].getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(),IdCardPostFragment.class,null);
            }
        });
        root1 = (View)views[0].getParent();
        // Both panels stay hidden until request returns, so neither state appears before the
        // server has answered.
        root1.setVisibility(View.GONE);

        root2 = mInflater.inflate(R.layout.idcard,null);
        statusView = (ImageView)root2.findViewById(R.id.status);
        nameView = (TextView) root2.findViewById(R.id.title);
        root.addView(root2);
        root2.setVisibility(View.GONE);

        request();
    }

    private View root1, root2;
    private TextView descView;
    private ImageView statusView;
    private TextView nameView;

    /**
     * Shows the loading indicator and asks the server for the status. Both callbacks dismiss the
     * indicator before doing anything else.
     */
    private void request(){
        showLoadImg();
        postRequest("https://www.service.example:8080/api/user/idCardStatus", Constant.makeParam(), new HttpCallBack<RespObj<ResultCard>>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(),R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<ResultCard> obj) {
                dismissLoadImg();
                // Cases: auth other than "1" shows the prompt. Checkresult "1" shows the card
                // panel. "2" shows the prompt with a rejection message. "0" shows the card panel
                // with the icon_wsh image. Any other checkresult changes nothing, so on first load
                // both panels stay hidden.
                if(obj.code == 200) {
                    if(!"1".equals(obj.data.auth)){
                        root2.setVisibility(View.GONE);
                        root1.setVisibility(View.VISIBLE);
                    }else if("1".equals(obj.data.result.getCheckresult())){
                        statusView.setVisibility(View.VISIBLE);
                        root2.setVisibility(View.VISIBLE);
                        root1.setVisibility(View.GONE);
                        // Name and described ID number go on two lines of the same TextView.
                        nameView.setText(String.format("%s\n%s",obj.data.result.getIdcardname(),obj.data.result.getIdcardnumberDesc()));
                    }else if("2".equals(obj.data.result.getCheckresult())){
                        root2.setVisibility(View.GONE);
                        root1.setVisibility(View.VISIBLE);
                        descView.setText("未审核通过，请重新提交审核");
                        ((View)descView.getParent()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentUtil.navigateToInNewActivity(getActivity(),IdCardPostFragment.class,null);
                            }
                        });
                    }else if("0".equals(obj.data.result.getCheckresult())){
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setImageResource(R.mipmap.icon_wsh);
                        root2.setVisibility(View.VISIBLE);
                        root1.setVisibility(View.GONE);
                        nameView.setText(String.format("%s\n%s",obj.data.result.getIdcardname(),obj.data.result.getIdcardnumberDesc()));
                    }
                }else{
                    ViewTool.showDialogFailed(getContext(),obj.message,null);
                }
            }
        });
    }

    /**
     * Shape of the response's data payload: auth is compared against "1", and result carries the
     * check outcome and card fields read above.
     */
    private class ResultCard{
        String auth;
        IDCard result;
    }



}
