package com.nt.app.uilib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.listener.SearchListener;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.BaseToolbar;
import com.pelmetor.app.dgw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;

/**
 * Base of every screen: inflates layoutId() and hands it to initView(), and offers the host's
 * toolbar, loading indicators, the empty view, search, phone calls and the JSON requests.
 */
public abstract class BaseFragment extends Fragment {

    private static final Gson GSON = new Gson();

    protected View emptyView;

    private Dialog loadDialog;
    private View selfLoadView;
    private String callPhone;

    public abstract int layoutId();

    public abstract void initView(View view, LayoutInflater inflater);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        initView(view, inflater);
        return view;
    }

    /**
     * The toolbar of the host activity (ContainerActivity); null in other activities.
     */
    public BaseToolbar getToolbar() {
        return (BaseToolbar) getActivity().findViewById(R.id.uilib_toolbar);
    }

    /**
     * Prepares the blocking loading dialog, showing loadView, or a spinner when it is null.
     */
    public void initLoadImg(View loadView) {
        loadDialog = new Dialog(getActivity());
        loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadDialog.setContentView(loadView != null ? loadView : new ProgressBar(getActivity()));
        loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadDialog.setCanceledOnTouchOutside(false);
    }

    public void showLoadImg() {
        if (loadDialog == null) {
            initLoadImg(null);
        }
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    public void dismissLoadImg() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Registers a loading view that lives in the fragment's own layout.
     */
    public void initSelfLoadImg(View loadView) {
        selfLoadView = loadView;
    }

    public void showSelfLoadImg() {
        if (selfLoadView != null) {
            selfLoadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissSelfLoadImg() {
        if (selfLoadView != null) {
            selfLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the loading state of a failed request and tells the user.
     */
    public void showError() {
        dismissLoadImg();
        dismissSelfLoadImg();
        Utils.showToast(getContext(), R.string.server_err);
    }

    /**
     * Adds the (hidden) empty-state view to parent and keeps it in emptyView.
     */
    public void addEmpty(LayoutInflater inflater, ViewGroup parent) {
        emptyView = inflater.inflate(R.layout.uilib_empty, parent, false);
        emptyView.setVisibility(View.GONE);
        parent.addView(emptyView);
    }

    public void hideSoftInput(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The keyboard's search (or enter) key runs listener.search with the text; cancel clears it.
     */
    public void initSearch(final EditText input, String hint, final SearchListener listener, View cancel) {
        input.setHint(hint);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideSoftInput(input);
                    listener.search(input.getText().toString());
                    return true;
                }
                return false;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
    }

    /**
     * Calls phone at once when CALL_PHONE is granted, otherwise asks for it (request code 100)
     * and calls from onRequestPermissionsResult.
     */
    public void makeCall(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getContext(), "号码为空!");
            return;
        }
        callPhone = phone;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
        } else {
            call();
        }
    }

    @SuppressLint("MissingPermission")
    private void call() {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && callPhone != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                Utils.showToast(getContext(), "请先设置权限");
            }
        }
    }

    /**
     * Form POST of params; the JSON answer is parsed into the callback's type argument.
     */
    public <T> void postRequest(String url, Map<String, String> params, HttpCallBack<T> callBack) {
        OkHttpUtils.getInstance().post().url(url).params(params).build().execute(callback(callBack));
    }

    /**
     * Multipart POST of params and file (skipped when null) under the part name fileKey.
     */
    public <T> void formRequest(String url, Map<String, String> params, File file, String fileKey, HttpCallBack<T> callBack) {
        formsRequest(url, params, new File[]{file}, new String[]{fileKey}, callBack);
    }

    /**
     * Multipart POST of params and files[i] under keys[i] (null files are skipped).
     */
    public <T> void formsRequest(String url, Map<String, String> params, File[] files, String[] keys, HttpCallBack<T> callBack) {
        PostFormBuilder builder = OkHttpUtils.getInstance().post().url(url).params(params);
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                builder.files(keys[i], Collections.singletonMap(files[i].getName(), files[i]));
            }
        }
        builder.build().execute(callback(callBack));
    }

    /**
     * Delivers on the main thread, and nothing once the fragment has left its activity. A
     * transport or HTTP error and a body that is no T go to onfail().
     */
    private <T> StringCallback callback(final HttpCallBack<T> callBack) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() != null && isAdded()) {
                    callBack.onfail();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                T result;
                try {
                    result = GSON.fromJson(response, responseType(callBack));
                } catch (RuntimeException e) {
                    result = null;
                }
                if (result == null) {
                    callBack.onfail();
                } else {
                    callBack.onSuccess(result);
                }
            }
        };
    }

    /**
     * T as declared by the anonymous HttpCallBack subclass, e.g. RespObj<ArrayList<JobItem>>; a
     * raw RespObj leaves its data to Gson's LinkedTreeMap / Double.
     */
    private static Type responseType(HttpCallBack<?> callBack) {
        Type type = callBack.getClass().getGenericInterfaces()[0];
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
