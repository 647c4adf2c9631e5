/*
 * Lets the user attach a photo of a bank card, sends it to the server for recognition, and then
 * submits the card for binding. Tapping the image button goes through chooseImg, which either
 * opens the picker via showPick or asks for camera and storage permissions;
 * onRequestPermissionsResult then opens the picker once all three are granted. onActivityResult
 * scales the picked image, stores it in userFile, previews it and at once calls getCardCode, whose
 * response may prefill the bank name and number fields. The confirm button runs post, which reuses
 * userFile and the edited fields and, on success, broadcasts the cleaned values through EventBus.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.image.StorageType;
import com.pelmetor.app.dgw.image.StorageUtil;
import com.pelmetor.app.dgw.image.StringUtil;
import com.pelmetor.app.dgw.image.picker.PickImageHelper;
import com.pelmetor.app.dgw.image.picker.util.AttachmentStore;
import com.pelmetor.app.dgw.image.picker.util.ImageUtil;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

/**
 * 绑定银行卡
 */
public class BindCardFragment extends BaseFragment {

    /**
     * Preview of the picked card photo, filled by Glide after each successful pick.
     */
    ImageView imgView;
    private EditText nameView, codeView;
    /**
     * Scaled image chosen in onActivityResult; getCardCode and post both upload this file, and
     * both refuse to run while it is null or no longer on disk.
     */
    private File userFile;
    /**
     * Request code for the permission request; showPick also passes it to PickImageHelper as the
     * picker's request code.
     */
    private static final int PERMISSION_CODE = 100;

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        initLoadImg(null);
        getToolbar().setTitle("添加银行卡");
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard for both edit fields before the activity closes.
                hideSoftInput(codeView);
                hideSoftInput(nameView);
                getActivity().finish();
            }
        });
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);
        rootView.setBackgroundColor(Color.WHITE);
        TextView notice = ViewTool.addCenterText(inflater, root, "请提供中国银行的银行卡");
        notice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        notice.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_bg));
        // The two_text row holds the preview image and the button that starts picking; picks
        // started from here always ask for cropping.
        View v = inflater.inflate(R.layout.two_text, null);
        imgView = (ImageView) v.findViewById(R.id.image);
        v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImg(true);
            }
        });
        imgView.requestFocus();
        root.addView(v);

        // Thin gray separator rows sit between the name, number and confirm rows.
        ViewTool.addEmpty(inflater, root, 1).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        nameView = ViewTool.addLeftRightEdit(inflater, root, "银行名称");

        ViewTool.addEmpty(inflater, root, 1).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        codeView = ViewTool.addLeftRightEdit(inflater, root, "银行卡号");
        // The numeric keypad only limits typing; post still strips spaces from whatever text ends
        // up here, including text set by getCardCode.
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);

        ViewTool.addEmpty(inflater, root, 1).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        ViewTool.addBtnView(inflater, root, "确 认").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });

        TextView note = ViewTool.addLabelGroupText(inflater, root, "注意事项");
        note.setTextSize(13);
        note.setTextColor(ContextCompat.getColor(getContext(), R.color.text_drak));
        note.setSingleLine(false);
        // The note body is rule text held by the app instance, not a fixed string.
        note.setText(MyApp.getInstance().getRule(7));
    }

    /**
     * Kept in a field so that showPick, which may run later from onRequestPermissionsResult, still
     * applies the crop choice made at click time.
     */
    boolean cropFlag = false;

    private void chooseImg(boolean cropFlag) {
        this.cropFlag = cropFlag;
        // The picker opens directly only when all three permissions are already granted; if any
        // one is missing, all three are requested together.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showPick();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.two_scrollview;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            // The length check guards the index accesses, since an interrupted request can deliver
            // an empty array; any denial shows a toast and leaves the picker closed.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showPick();
            } else {
                Utils.showToast(getActivity(), "请先设置权限");
            }
        }
    }

    public static final String MIME_JPEG = "image/jpeg";
    public static final String JPG = ".jpg";

    /**
     * Each call builds a temp-storage path from a new UUID-based name plus the .jpg suffix, so
     * each pick writes to its own output file.
     */
    private static String tempFile() {
        return StorageUtil.getWritePath(StringUtil.get32UUID() + BindCardFragment.JPG, StorageType.TYPE_TEMP);
    }

    private void showPick() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.multiSelectMaxCount = 1;
        option.crop = cropFlag;
        // Cropped output size is 720 by 450 pixels, a 1.6 to 1 aspect.
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 450;
        option.outputPath = tempFile();
        PickImageHelper.pickImage(this, PERMISSION_CODE, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick leaves userFile and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("file_path");
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                return;
            }
            File file = new File(path);
            // Scaling runs before the source may be deleted below, because only the scaled copy is
            // kept; a null result means scaling failed.
            file = ImageUtil.getScaledImageFileWithMD5(file, MIME_JPEG);
            // Images not marked as local are deleted after scaling; when the extra is missing the
            // image counts as local and nothing is removed.
            boolean local = data.getExtras().getBoolean("from_local", true);
            if (!local) {
                AttachmentStore.delete(path);
            }
            if (file == null) {
                Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                return;
            } else {
                ImageUtil.makeThumbnail(getActivity(), file);
            }
            userFile = new File(file.getAbsolutePath());
            Glide.with(getContext()).load(userFile).into(imgView);
            // Recognition starts right after every successful pick, so a new photo can overwrite
            // whatever the user typed if the server returns those keys.
            getCardCode();
        }
    }


    /**
     * Uploads userFile as the multipart field imagefront and, on code 200, copies any recognized
     * bank_card_number and bank_name into the edit fields.
     */
    private void getCardCode() {
        if (userFile == null || !userFile.exists()) {
            Utils.showToast(getContext(), "请上传银行卡图片!");
            return;
        }
        showLoadImg();
        formRequest("https://www.app-server.example:8080/api/user/analysisBankCard", Constant.makeParam(), userFile, "imagefront", new HttpCallBack<RespObj>() {


            @Override
            public void onfail() {
                showError();
                dismissLoadImg();
            }

            @Override
            public void onSuccess(RespObj data) {
                dismissLoadImg();
                if (data.code == 200) {
                    // With an untyped RespObj, Gson deserializes the data object into a
                    // LinkedTreeMap, hence the cast; each key is applied only when present, and
                    // the cursor then moves to the end of the new text.
                    LinkedTreeMap cardInfo = (LinkedTreeMap) data.data;
                    if (cardInfo.containsKey("bank_card_number")) {
                        codeView.setText(cardInfo.get("bank_card_number").toString());
                        codeView.setSelection(codeView.getText().length());
                    }
                    if (cardInfo.containsKey("bank_name")) {
                        nameView.setText(cardInfo.get("bank_name").toString());
                        nameView.setSelection(nameView.getText().length());
                    }
                } else {
                    // Any other code shows the server's message and leaves the fields as they
                    // were.
                    ViewTool.showDialogFailed(getContext(), data.message, null);
                }
            }
        });
    }

    /**
     * Checks bank name, then card number, then image, stopping at the first missing one with a
     * toast and sending nothing.
     */
    private void post() {
        if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
            Utils.showToast(getContext(), "银行名称不能为空!");
            return;
        }
        if (TextUtils.isEmpty(codeView.getText().toString().trim())) {
            Utils.showToast(getContext(), "银行卡号不能为空!");
            return;
        }
        if (userFile == null || !userFile.exists()) {
            Utils.showToast(getContext(), "请上传银行卡图片!");
            return;
        }
        Map p = Constant.makeParam();
        // Spaces are removed everywhere, not just at the ends: for example "1234 5678 " is sent as
        // "12345678".
        p.put("bank", nameView.getText().toString().replaceAll(" ", "").trim());
        p.put("cardnumber", codeView.getText().toString().replaceAll(" ", "").trim());
        // The photo goes up as the multipart field cardimage alongside the bank and cardnumber
        // parameters.
        formRequest("https://www.app-server.example:8080/api/reward/bindBankCard", p, userFile, "cardimage", new HttpCallBack<RespObj>() {


            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj data) {
                dismissLoadImg();
                if (data.code == 200) {
                    // The activity closes only when the dialog's button is clicked; the EventBus
                    // post below runs at once, not after that click.
                    ViewTool.showDialogSuccess(getContext(), data.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                    EventModel e = new EventModel();
                    e.fromClass = BindCardFragment.class;
                    e.bundle = new Bundle();
                    // The fields are read again and cleaned the same way as in the request, so
                    // subscribers get the values that were sent unless the user edited them while
                    // the request was in flight.
                    e.bundle.putString("bank", nameView.getText().toString().replaceAll(" ", "").trim());
                    e.bundle.putString("code", codeView.getText().toString().replaceAll(" ", "").trim());
                    EventBus.getDefault().post(e);
                } else {
                    ViewTool.showDialogFailed(getContext(), data.message, null);
                }
            }
        });
    }
}
