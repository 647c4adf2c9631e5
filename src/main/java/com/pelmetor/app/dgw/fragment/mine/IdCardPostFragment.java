/*
 * Collects the front and back photos of an ID card plus a name and number, and uploads them as a
 * multipart form. Tapping a photo row calls chooseImg with slot 0 (front) or 1 (back). chooseImg
 * stores the slot in currentFlag, makes sure camera and storage permissions are granted, and opens
 * a cropping picker. onActivityResult scales the picked image, keeps it as userFile1 or userFile2
 * and previews it. A new front photo also goes to analysisIdCard, which may prefill the name and
 * number and sets manualEdit. post validates the form and uploads everything. On success it posts
 * an EventModel so IdCardFragment reloads, then closes the activity once the success dialog is
 * dismissed.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.image.StorageType;
import com.pelmetor.app.dgw.image.StorageUtil;
import com.pelmetor.app.dgw.image.StringUtil;
import com.pelmetor.app.dgw.image.picker.PickImageHelper;
import com.pelmetor.app.dgw.image.picker.util.AttachmentStore;
import com.pelmetor.app.dgw.image.picker.util.ImageUtil;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.IDCard;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

public class IdCardPostFragment extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }

    public final static String JPG = ".jpg";
    public final static String MIME_JPEG = "image/jpeg";

    /**
     * Used only for the permission request. The picker launch uses its own literal 100, which
     * comes back through onActivityResult instead.
     */
    private static final int PERMISSION_CODE = 100;

    @Override
    public void initView(View view, LayoutInflater mInflater) {
        view.setBackgroundColor(0xFFFFFFFF);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("身份认证");
        initLoadImg(null);

        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);


        View head = mInflater.inflate(R.layout.two_text,null);
        ImageView img = (ImageView)head.findViewById(R.id.img);
        img.setImageResource(R.mipmap.idcard_front);
        imgView2 = (ImageView)head.findViewById(R.id.image);
        imgView2.setImageResource(R.mipmap.idcard_upload);
        ((TextView)head.findViewById(R.id.title1)).setText("正确示例");
        ((TextView)head.findViewById(R.id.title2)).setText("点击上传身份证正面照");
        // Both buttons of the front row lead to slot 0, so either tap target opens the picker for
        // the front photo.
        head.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImg(0);
            }
        });
        head.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImg(0);
            }
        });
        root.addView(head);


         head = mInflater.inflate(R.layout.two_text,null);
         img = (ImageView)head.findViewById(R.id.img);
        img.setImageResource(R.mipmap.idcard_back);
        imgView4 = (ImageView)head.findViewById(R.id.image);
        imgView4.setImageResource(R.mipmap.idcard_upload);
        ((TextView)head.findViewById(R.id.title1)).setText("正确示例");
        ((TextView)head.findViewById(R.id.title2)).setText("点击上传身份证反面照");
       // Same wiring for the back row, with slot 1.
       head.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImg(1);
            }
        });
       head.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImg(1);
            }
        });
        root.addView(head);


        // Gray spacer rows separate the photo rows, the two text fields and the submit button.
        ViewTool.addEmpty(mInflater,root, 1).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        nameET = ViewTool.addLeftRightEdit(mInflater,root,"姓　　名");
        ViewTool.addEmpty(mInflater,root, 1).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));
        codeET = ViewTool.addLeftRightEdit(mInflater,root,"身份证号");
        ViewTool.addEmpty(mInflater,root, 1).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray_1));

        ViewTool.addBtnView(mInflater,root,"提 交").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });

    }//end init

    /**
     * Checks run in order: name, number, front photo, back photo. The first failure shows a toast
     * and returns, so only one message appears per tap. Text is trimmed both for the check and for
     * the values sent.
     */
    private void post() {
        if(TextUtils.isEmpty(nameET.getText().toString().trim())) {
            Utils.showToast(getContext(),"姓名不能为空!");
            return ;
        }
        if(TextUtils.isEmpty(codeET.getText().toString().trim())) {
            Utils.showToast(getContext(),"身份证号不能为空!");
            return ;
        }
        if(userFile1 == null) {
            Utils.showToast(getContext(),"身份证正面照不能为空!");
            return ;
        }
        if(userFile2 == null) {
            Utils.showToast(getContext(),"身份证反面照不能为空!");
            return ;
        }

        showLoadImg();

        Map<String, String> params = Constant.makeParam();
        params.put("name", nameET.getText().toString().trim());
        params.put("number", codeET.getText().toString().trim());
        // Sent as "0" only when the latest front photo was read successfully by analysisIdCard,
        // otherwise "1". Edits the user makes after a prefill do not change it.
        params.put("manualEdit", manualEdit);

        HttpCallBack<RespObj> responseCallback = new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(),R.string.server_err);

            }

            @Override
            public void onSuccess(RespObj obj) {
                dismissLoadImg();

                if(obj.code == 200) {
                    // IdCardFragment listens for this event and reloads the verification status.
                    EventModel model = new EventModel();
                    model.fromClass = IdCardPostFragment.class;
                    EventBus.getDefault().post(model);

                    ViewTool.showDialogSuccess(getContext(),obj.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is closed only after the success dialog is
                            // acknowledged, so the user sees the server's message first.
                            getActivity().finish();
                        }
                    });
                }else{
                    ViewTool.showDialogFailed(getContext(), obj.message,null);
                }
            }
        };

        // files and ss are parallel arrays: files[i] is uploaded under the form field named ss[i].
        File[] files = new File[2];
        files[0] = userFile1;
        files[1] = userFile2;

        String[] ss = new String[2];
        ss[0] = "imagefront";
        ss[1] = "imageback";

        formsRequest("https://www.service.example:8080/api/user/uploadIdCard",
                params ,files , ss ,responseCallback);

    }

    ImageView imgView2, imgView4;
    private EditText nameET, codeET;


    private File userFile1,userFile2;
    /**
     * Slot that the next picked image fills: 0 is the front, 1 is the back. It is set before the
     * permission request so the slot is still known when the picker result arrives.
     */
    private int currentFlag = 0;
    private void chooseImg(int flag) {
        currentFlag = flag;

        // Camera and both storage permissions must all be granted. If any is missing, all three
        // are requested together and onRequestPermissionsResult continues the flow.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
            showPick();
        }else{

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            // The picker opens only if at least three results came back and the first three are
            // granted. Otherwise a toast asks the user to grant the permissions and nothing else
            // happens.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showPick();
            } else {
                Utils.showToast(getActivity(), "请先设置权限");
            }
        }
    }



    private String tempFile() {
        // Each call builds a new file name from a 32-character UUID plus ".jpg" in temp storage,
        // so every pick writes to a fresh path.
        return StorageUtil.getWritePath(StringUtil.get32UUID() + JPG, StorageType.TYPE_TEMP);
    }

    private void showPick() {


        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        // One image, cropped to 720×450 pixels, a 1.6:1 landscape frame.
        option.multiSelectMaxCount = 1;
        option.crop = true;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 450;
        option.outputPath = tempFile();
        PickImageHelper.pickImage(this, 100, option);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {

            if (result == Activity.RESULT_OK) {
                // The picker returns the result path in the "file_path" extra. An empty path shows
                // an error toast and the slot keeps its previous image.
                String path = intent.getStringExtra("file_path");
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // The scaled file is what gets stored and uploaded. A failed scale (null) shows
                // the error toast and returns before any slot is updated.
                File file = ImageUtil.getScaledImageFileWithMD5(new File(path), MIME_JPEG);
                Bundle bundle = intent.getExtras();
                // When "from_local" is false, the picker's own file at path is deleted. A missing
                // flag defaults to true, which keeps it.
                if (!bundle.getBoolean("from_local", true)) {
                    AttachmentStore.delete(path);
                }
                if (file != null) {
                    ImageUtil.makeThumbnail(getActivity(), file);
                } else {
                    Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Despite the variable name, this is the scaled image's own path. makeThumbnail is
                // only called on it, and its result is not used here.
                String thumbnailPath = file.getAbsolutePath();
                // currentFlag routes the image to a slot. Only a front photo triggers analysis, so
                // each new front photo reruns it and resets manualEdit.
                if(currentFlag == 0){
                    userFile1 = new File(thumbnailPath);
                    Glide.with(getContext()).load(userFile1).into(imgView2);
                    analysisIdCard();
                }else {
                    userFile2 = new File(thumbnailPath);
                    Glide.with(getContext()).load(userFile2).into(imgView4);
                }
        }
    }

    private String manualEdit = "1"; //0是否,1是

    /**
     * Sends only the front photo, under "imagefront". A 200 reply with a non-empty ID number fills
     * both fields, moves each cursor to the end and sets manualEdit to "0". Any other reply sets
     * manualEdit to "1". A failure dialog appears only when the code is not 200, so a 200 with an
     * empty number quietly leaves the fields for manual entry.
     */
    private void analysisIdCard(){
        showLoadImg();

        Map<String, String> params = Constant.makeParam();

        HttpCallBack<RespObj<IDCard>> responseCallback = new HttpCallBack<RespObj<IDCard>>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(),R.string.server_err);

            }

            @Override
            public void onSuccess(RespObj<IDCard> obj) {
                dismissLoadImg();

                if(obj.code == 200 && !TextUtils.isEmpty(obj.data.getIDCard())) {

                    nameET.setText(obj.data.getName());
                    nameET.setSelection(nameET.getText().length());

                    codeET.setText(obj.data.getIDCard());
                    codeET.setSelection(codeET.getText().length());

                    manualEdit = "0";
                }else{
                    manualEdit = "1";
                    if(obj.code != 200) {
                        ViewTool.showDialogFailed(getContext(), obj.message, null);
                    }
                }
            }
        };

        formRequest("https://www.service.example:8080/api/user/analysisIdCard",
                params ,userFile1 ,"imagefront" ,responseCallback);
    }

}
