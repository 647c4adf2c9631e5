/*
 * Shows the signed-in user's profile card and a grid of entry points, each opening another screen
 * in a new activity. When the view is built it fetches the user record from the server and stores
 * it as the app account. Name, phone, avatar, the identity badge and the optional questionnaire
 * entry are then drawn from that stored account. The fragment stays registered on the default
 * EventBus from onCreate to onDestroy. Any EventModel whose fromClass is one of four listed
 * classes triggers a quiet re-fetch; AddJobFragment posts one tagged CVFragment after saving. The
 * view fields are set in initView, and both drawing paths read them.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.fragment.mine.AdvanceFragment;
import com.pelmetor.app.dgw.fragment.mine.CVFragment;
import com.pelmetor.app.dgw.fragment.mine.IdCardFragment;
import com.pelmetor.app.dgw.fragment.mine.IinterviewHelpFragment;
import com.pelmetor.app.dgw.fragment.mine.MineFragment;
import com.pelmetor.app.dgw.fragment.mine.MyAgentFragment;
import com.pelmetor.app.dgw.fragment.mine.SalaryFragment;
import com.pelmetor.app.dgw.fragment.mine.SettingFragment;
import com.pelmetor.app.dgw.fragment.mine.WorkFragment;
import com.pelmetor.app.dgw.fragment.money.MoneyDetailFragment;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ImageTool;
import com.pelmetor.app.dgw.tools.ViewTool;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class Tab3Fragment extends BaseFragment {
    private ImageView userImg;
    private TextView nameView;
    private TextView phoneView;
    /**
     * Identity badge, shown only when the fetched record has a non-empty ID card value and hidden
     * otherwise.
     */
    private TextView authView;
    /**
     * Third child of the button3 row, hidden at first and shown or hidden by initUserView.
     */
    private View questionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this fragment only between the
        // two calls; without the unregister the bus would keep delivering to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int layoutId() {
        return R.layout.tab3;
    }

    /**
     * Delivered on the main thread so the refresh can touch views. Senders are matched by exact
     * class identity and events from other classes are ignored; the refresh passes false, so no
     * loading image covers the card.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EventModel event) {
        if (event.fromClass == MainActivity.class || event.fromClass == Tab3Fragment.class || event.fromClass == MineFragment.class || event.fromClass == CVFragment.class) {
            requestMine(false);
        }
    }

    /**
     * Does nothing without a stored account. The questionnaire entry starts GONE from initView and
     * is shown here when the account has a non-empty URL, hidden again when it has none.
     */
    private void initUserView() {
        if (MyApp.getInstance().getAccount()!=null) {
            ImageTool.loadMalePerson(getContext(), MyApp.getInstance().getAccount().getIconUrl(), userImg);
            nameView.setText(MyApp.getInstance().getAccount().getUsername());
            phoneView.setText(MyApp.getInstance().getAccount().getTelephone());
            if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getQuestionnaireURL())) {
                questionView.setVisibility(View.VISIBLE);
                // A fresh listener replaces the previous one on every call, and it reads the URL
                // from the account at click time, so the latest fetched value is used.
                questionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fromClass", Tab3Fragment.class.getName());
                        bundle.putString("title", "调查问卷");
                        bundle.putString("url", MyApp.getInstance().getAccount().getQuestionnaireURL());
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebViewFragment.class, bundle);
                    }
                });
            } else
                questionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(View v, LayoutInflater layoutInflater) {
        initSelfLoadImg(v.findViewById(R.id.load));
        userImg = (ImageView) v.findViewById(R.id.img);
        nameView = (TextView) v.findViewById(R.id.title);
        phoneView = (TextView) v.findViewById(R.id.text);
        authView = (TextView) v.findViewById(R.id.text1);
        v.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), MineFragment.class, null);
            }
        });
        v.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class, null);
            }
        });
        // Children are wired by position 0 to 2 here and in the two rows below, so reordering a
        // row's children in the layout changes which screen each one opens.
        ViewGroup buttonGroup = (ViewGroup) v.findViewById(R.id.button1);
        buttonGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), CVFragment.class, null);
            }
        });
        buttonGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), IinterviewHelpFragment.class, null);
            }
        });
        buttonGroup.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), MyAgentFragment.class, null);
            }
        });

        ViewGroup buttonGroup1 = (ViewGroup) v.findViewById(R.id.button2);
        buttonGroup1.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), SalaryFragment.class, null);
            }
        });
        buttonGroup1.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), AdvanceFragment.class, null);
            }
        });
        buttonGroup1.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), MoneyDetailFragment.class, null);
            }
        });

        ViewGroup buttonGroup2 = (ViewGroup) v.findViewById(R.id.button3);
        buttonGroup2.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), WorkFragment.class, null);
            }
        });
        buttonGroup2.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), IdCardFragment.class, null);
            }
        });
        // Must be assigned and hidden before initUserView runs below, because that method
        // dereferences it.
        questionView = buttonGroup2.getChildAt(2);
        questionView.setVisibility(View.GONE);
        // Only this first fetch shows the loading image; initUserView then paints any account
        // already stored, so the card is not blank while the request is in flight.
        requestMine(true);
        initUserView();
    }

    /**
     * Returns without a request or loading image when not logged in. On network failure only the
     * loading image is dismissed, and the card keeps whatever it showed before.
     */
    private void requestMine(final boolean showLoading) {
        if (!MyApp.getInstance().isLogin()) {
            return;
        }
        if (showLoading) {
            showSelfLoadImg();
        }
        postRequest("https://www.jobsite.example:8080/api/user/getUserInfo", Constant.makeParam(), new HttpCallBack<RespObj<PersonModel>>() {
            @Override
            public void onfail() {
                dismissSelfLoadImg();
            }

            @Override
            public void onSuccess(RespObj<PersonModel> respObj) {
                dismissSelfLoadImg();
                // Any code other than 200 shows the server's message and leaves the stored account
                // and the views unchanged.
                if (respObj.code == 200) {
                    // The app-wide account is replaced first because initUserView reads from
                    // MyApp, not from respObj.
                    MyApp.getInstance().setAccount(respObj.data);
                    if (!TextUtils.isEmpty(respObj.data.getIdCard())) {
                        authView.setVisibility(View.VISIBLE);
                    } else {
                        authView.setVisibility(View.GONE);
                    }

                    initUserView();
                } else {
                    ViewTool.showDialogFailed(getContext(), respObj.message, null);
                }
            }
        });
    }
}
