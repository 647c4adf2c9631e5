/*
 * Edits the signed-in user's profile. initView builds labeled rows into the root LinearLayout
 * through ViewTool, fills them from MyApp's account and attaches pickers for sex, birth date,
 * education and working years. Tapping the avatar runs chooseImg, which asks for camera and
 * storage permissions if needed; showPick then launches PickImageHelper, and onActivityResult
 * scales the chosen image, previews it and keeps it in userFile. The save button calls post, which
 * checks every field, turns the displayed choices into numeric codes and uploads them with
 * userFile as a multipart form. A 200 response posts an EventBus event, and the activity closes
 * once the success dialog is confirmed.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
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
import com.pelmetor.app.dgw.tools.ImageTool;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;
import com.pelmetor.app.dgw.widgets.DateDialogBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MineFragment extends BaseFragment {

    public static final String JPG = ".jpg";
    public static final String MIME_JPEG = "image/jpeg";

    private EditText nameET;
    private TextView sexET;
    private TextView birthET;
    private TextView eduET;
    private TextView workET;

    private ImageView imgView;

    /**
     * Scaled avatar picked in this session. It stays null until onActivityResult accepts an image,
     * and post sends it as the headImg part.
     */
    private File userFile;

    /**
     * Used both as the permission request code and as the request code passed to PickImageHelper.
     */
    private static final int PERMISSION_CODE = 100;

    /**
     * Kept in a field because showPick may run later, from onRequestPermissionsResult, and must
     * still know whether cropping was asked for.
     */
    boolean cropFlag = false;

    @Override
    public void initView(View view, LayoutInflater inflater) {

        initLoadImg(null);

        view.setBackgroundColor(Color.WHITE);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("个人资料");
        LinearLayout mainView = (LinearLayout) view.findViewById(R.id.root);

        imgView = ViewTool.addRightIcon(inflater,mainView,"头像");
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImg(true);
            }
        });
        ImageTool.loadUser(getContext(),MyApp.getInstance().getAccount().getIconUrl(),imgView);
        ViewTool.addEmpty(inflater,mainView,2).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        nameET = ViewTool.addLeftRightEdit2(inflater,mainView,"姓名");
        nameET.setText(MyApp.getInstance().getAccount().getUsername());
        // Puts the cursor after the prefilled name.
        nameET.setSelection(nameET.getText().length());
        ViewTool.addEmpty(inflater,mainView,2).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        sexET = ViewTool.addLeftRightText2(inflater,mainView,"性别");
        sexET.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        sexET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = new String[]{
                        "男",
                        "女"
                };
                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                // The chosen item's text becomes the field value. post later maps the first option
                // to sex code "1" and anything else to "2".
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sexET.setText(items[i]);
                    }
                },"").create().show();
            }
        });
        sexET.setHint("请选择");
        sexET.setText(MyApp.getInstance().getAccount().getSex());
        ViewTool.addEmpty(inflater,mainView,2).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        birthET = ViewTool.addLeftRightText2(inflater,mainView,"出生年月");
        birthET.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        birthET.setHint("请选择");
        birthET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateDialogBuilder(getContext(), "", DateType.TYPE_YMD, new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Both dates are compared as strings formatted by Utils.dateFormat, so the
                        // check follows that format's string order. A date equal to today compares
                        // as 0 and is accepted.
                        if (Utils.dateFormat.format(date).compareTo(Utils.dateFormat.format(new Date())) > 0) {
                            Utils.showToast(getContext(), "不能大于当前日期");
                            return;
                        }
                        birthET.setText(Utils.dateFormat.format(date));
                    }
                });
            }
        });
        birthET.setText(MyApp.getInstance().getAccount().getBirthday());
        ViewTool.addEmpty(inflater,mainView,2).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        eduET = ViewTool.addLeftRightText2(inflater,mainView,"学历");
        eduET.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        eduET.setHint("请选择");
        eduET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = new String[]{
                        "初中",
                        "高中",
                        "中专/技校",
                        "大专",
                        "本科",
                        "其他"
                };
                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eduET.setText(items[i]);
                    }
                },"").create().show();

            }
        });
        // Education is shown by its name, while post sends a code derived from that name.
        eduET.setText(MyApp.getInstance().getAccount().getEducationName());
        ViewTool.addEmpty(inflater,mainView,2).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        workET = ViewTool.addLeftRightText2(inflater,mainView,"工作年限");
        workET.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        workET.setHint("请选择");
        workET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> tmpList = new ArrayList<>();
                // Builds eleven choices: the numbers 1 through 10, each with the year suffix, then
                // a final entry for more than ten years whose text contains 年以上.
                for(int i=1;i<=10;i++){
                    tmpList.add(String.format("%s年",i));
                }
                tmpList.add(String.format("%s年以上",10));
                final String[] items = tmpList.toArray(new String[]{});
                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        workET.setText(items[i]);
                    }
                },"").create().show();
            }
        });

        // A stored working life of "11" means more than ten years and is shown as that last
        // choice. Any other value gets the year suffix, so "3" is shown as 3年; post holds the
        // reverse mapping.
        if(!TextUtils.isEmpty(MyApp.getInstance().getAccount().getWorkinglife())) {
            if("11".equals(MyApp.getInstance().getAccount().getWorkinglife())){
                workET.setText("10年以上");
            }else {
                workET.setText(MyApp.getInstance().getAccount().getWorkinglife()+"年");
            }
        }
        ViewTool.addEmpty(inflater,mainView,2).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        ViewTool.addBtnView(inflater,mainView,"保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    /**
     * Opens the picker at once only when camera, read storage and write storage are all granted.
     * Otherwise it requests all three, and onRequestPermissionsResult continues.
     */
    private void chooseImg(boolean crop){
        cropFlag = crop;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {

            showPick();
        } else {

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_CODE) {
            // All three results must be present and granted, in the order chosen in chooseImg.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showPick();
            } else {
                Utils.showToast(getActivity(), "请先设置权限");

            }
        }
    }

    /**
     * Builds a name from StringUtil.get32UUID with a .jpg suffix in the temp storage area, so each
     * pick writes to a new file.
     */
    private String tempFile(){
        return StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
    }
    private void showPick(){

        // Picks a single image, cropped to 720 by 720 when cropFlag is set and written to a new
        // temp path.
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.multiSelectMaxCount = 1;
        option.crop= cropFlag;
        option.cropOutputImageWidth= 720;
        option.cropOutputImageHeight= 720;
        option.outputPath = tempFile();
        PickImageHelper.pickImage(this, PERMISSION_CODE, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked, so any successful activity result is handled as a
        // picked image.
        switch (resultCode) {
            case Activity.RESULT_OK:
                final String path  = data.getStringExtra("file_path");
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // Makes a scaled JPEG copy of the picked file. A null result is handled below,
                // after the source cleanup.
                File file = ImageUtil.getScaledImageFileWithMD5(new File(path), MIME_JPEG);

                // A missing from_local extra counts as true, so the source file is kept unless the
                // result says otherwise.
                boolean isOrig = data.getExtras().getBoolean("from_local", true);
                if (!isOrig) {
                    // Remove the source file when it was not picked from local storage
                    AttachmentStore.delete(path);
                }

                if (file == null) {
                    Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    ImageUtil.makeThumbnail(getActivity(), file);
                }
                // The preview loads from the scaled file, which is also the file post uploads.
                userFile = new File(file.getAbsolutePath());
                Glide.with(getContext()).load(userFile).into(imgView);

        }

    }

    /**
     * Each field is checked, trimmed, in screen order, and the first empty one stops the save with
     * a toast. Nothing is sent until all five are filled.
     */
    private void post(){
        if(TextUtils.isEmpty(nameET.getText().toString().trim())){
            Utils.showToast(getContext(),"姓名不能为空");
            return;
        }
        if(TextUtils.isEmpty(sexET.getText().toString().trim())){
            Utils.showToast(getContext(),"请选择性别");
            return;
        }
        if(TextUtils.isEmpty(birthET.getText().toString().trim())){
            Utils.showToast(getContext(),"请选择出生年月");
            return;
        }
        if(TextUtils.isEmpty(eduET.getText().toString().trim())){
            Utils.showToast(getContext(),"请选择学历");
            return;
        }
        if(TextUtils.isEmpty(workET.getText().toString().trim())){
            Utils.showToast(getContext(),"请选择工作年限");
            return;
        }
        showLoadImg();

        Map<String,String> param = Constant.makeParam();
        param.put("username",nameET.getText().toString());
        // Only an exact match with the first sex option gives "1"; any other text gives "2".
        if("男".equals(sexET.getText().toString())){
            param.put("sex","1");
        }else{
            param.put("sex","2");
        }
        param.put("birthdayStr",birthET.getText().toString());
        String education = eduET.getText().toString();
        // Checks run in the picker's order and map to codes 1 to 5. The last option, or any name
        // that matches none, falls through to 6. Because the match is by substring, the third
        // option, which has more text after its slash, still maps to 3.
        if(education.contains("初中")){
            param.put("education","1");
        }else if(education.contains("高中")){
            param.put("education","2");
        }else if(education.contains("中专")){
            param.put("education","3");
        }else if(education.contains("大专")){
            param.put("education","4");
        }else if(education.contains("本科")){
            param.put("education","5");
        }else{
            param.put("education","6");
        }
        // Reverses the display mapping in initView. The more-than-ten choice sends "11"; otherwise
        // the suffix is removed, so 3年 becomes "3".
        if(workET.getText().toString().contains("年以上")){
            param.put("workinglife","11");
        }else{
            param.put("workinglife",workET.getText().toString().replace("年",""));
        }

        // userFile may still be null here if no new avatar was picked.
        formRequest("https://app.example:8080/api/user/uploadUserInfo", param, userFile,"headImg", new HttpCallBack<RespObj>() {

            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj resp) {
                dismissLoadImg();
                if(resp.code == 200){
                    // The event is tagged with MineFragment as fromClass before it is posted on
                    // the default EventBus.
                    EventModel event = new EventModel();
                    event.fromClass = MineFragment.class;
                    EventBus.getDefault().post(event);
                    // The activity closes only when the success dialog's button is pressed.
                    ViewTool.showDialogSuccess(getContext(), resp.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           getActivity().finish();
                        }
                    });

                }else{
                    ViewTool.showDialogFailed(getContext(),resp.message,null);
                }
            }
        });




    }
    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }
}
