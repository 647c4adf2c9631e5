/*
 * Collects document photos for a living-expense advance and submits them: the screen shows the
 * rule text, a one-column grid of picked images, an upload image and a submit button. Tapping the
 * upload image stores the crop flag and checks camera and storage permissions; it either requests
 * them, with the callback reopening the picker once all three are granted, or opens the picker
 * directly. onActivityResult scales the returned file and appends it to the adapter as a local
 * item, and a confirmed long press removes one. post() sends every local file in one multipart
 * form and finishes the activity when the reply's error code is zero.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.NoScrollGridView;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.image.StorageType;
import com.pelmetor.app.dgw.image.StorageUtil;
import com.pelmetor.app.dgw.image.StringUtil;
import com.pelmetor.app.dgw.image.picker.PickImageHelper;
import com.pelmetor.app.dgw.image.picker.util.AttachmentStore;
import com.pelmetor.app.dgw.image.picker.util.ImageUtil;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class AdvanceFragment extends BaseFragment {

    /**
     * Used as the permission request code and also passed to the picker as its activity request
     * code.
     */
    private static final int PERMISSION_CODE = 100;
    public static final String MIME_JPEG = "image/jpeg";
    public static final String JPG = ".jpg";
    /**
     * Set by chooseImg and read later by showPick, so the choice survives the detour through the
     * permission request.
     */
    private boolean cropFlag;
    /**
     * Shared list of picked images: onActivityResult appends to it, the long-press dialog removes
     * from it and post reads it.
     */
    private ItemAdapter adapter;
    private ImageView imgView;

    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        view.setBackgroundColor(Color.WHITE);
        initLoadImg(null);

        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("预支生活费");

        LinearLayout lay = (LinearLayout) view.findViewById(R.id.root);
        TextView[] twArr = ViewTool.addUpDownView(inflater, lay, false);
        twArr[0].setText("预支细则");
        // The body view is made multi-line so the rule text is not cut to one line.
        twArr[1].setSingleLine(false);
        twArr[1].setText(MyApp.getInstance().getRule(2));

        adapter = new ItemAdapter(getContext());
        NoScrollGridView gv = new NoScrollGridView(getContext());
        gv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One column, so each picked image spans the full width of the layout.
        gv.setNumColumns(1);
        lay.addView(gv);
        gv.setAdapter(adapter);
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is captured as an object, not a position, so the dialog removes exactly
                // the cell that was pressed.
                final ChooseItem item = (ChooseItem) parent.getItemAtPosition(position);
                // The positive button carries the cancel label and does nothing; the negative
                // button, labelled ok, performs the removal.
                new AppDialogBuilder(getContext()).setMessage("确定删除吗？").setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }).create().show();
                // Returning true consumes the long press so no normal click follows it.
                return true;
            }
        });

        ViewTool.addCenterText(inflater, lay, "长按图片可删除");
        ViewTool.addEmpty(inflater, lay, Utils.convertDIP2PX(getContext(), 10));

        imgView = ViewTool.addImgView(lay);
        imgView.setImageResource(R.mipmap.upload_id);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes true, so every pick asks the picker to crop to the 720 by 720
                // output set in showPick.
                chooseImg(true);
            }
        });
        ViewTool.addEmpty(inflater, lay, Utils.convertDIP2PX(getContext(), 20));
        View btn = ViewTool.addBtnView(inflater, lay, "提 交");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; an OK result for any request code is handled as picker
        // output.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String file_path = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(file_path)) {
            Toast.makeText(getActivity(), R.string.picker_image_error,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The scaled copy is made before the original may be deleted below, so the picked file
        // still exists at this point.
        File scaledFile = ImageUtil.getScaledImageFileWithMD5(new File(file_path), MIME_JPEG);

        // from_local defaults to true, so the original file is kept unless the picker explicitly
        // reports false.
        boolean from_local = data.getExtras().getBoolean(
                "from_local", true);
        if (!from_local) {
            AttachmentStore.delete(file_path);
        }

        // A failed scale shows the same error toast as a missing path and leaves the list
        // unchanged.
        if (scaledFile == null) {
            Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        } else {
            ImageUtil.makeThumbnail(getActivity(), scaledFile);
        }

        String path = scaledFile.getAbsolutePath();
        ChooseItem item = new ChooseItem();
        item.setType(1);//本地地址
        item.setImageurl(path);
        // Inserting at index getCount() appends: with two images already listed, the new one lands
        // at position 2.
        adapter.addItem(item, adapter.getCount());
        adapter.notifyDataSetChanged();
    }

    private void chooseImg(boolean cropFlag) {
        this.cropFlag = cropFlag;
        // If any one of the three permissions is missing, all three are requested together.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, PERMISSION_CODE);
        } else {
            showPick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            // The result indexes follow the order of the array built in chooseImg; an array
            // shorter than three counts as a denial.
            if (grantResults.length >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showPick();
            } else {
                Utils.showToast(getActivity(), "请先设置权限");
            }
        }
    }

    private String tempFile() {
        // A random UUID plus .jpg in temp storage gives each pick a fresh output file, so earlier
        // picks are not overwritten.
        return StorageUtil.getWritePath(StringUtil.get32UUID() + JPG, StorageType.TYPE_TEMP);
    }

    private void showPick() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        // One image per pick; more documents are added by tapping the upload image again.
        option.multiSelectMaxCount = 1;
        option.crop = cropFlag;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 720;
        option.outputPath = tempFile();
        PickImageHelper.pickImage(this, PERMISSION_CODE, option);
    }

    /**
     * Grid adapter over the picked items; each cell is an image view fixed at 200 dp tall.
     */
    private class ItemAdapter extends EnhancedAdapter<ChooseItem> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ImageView imageView = (ImageView) view;
            // A non-empty big-image URL wins; items added by this screen set only the local path,
            // so they load from the file.
            if (!TextUtils.isEmpty(getItem(position).getBigImgUrl())) {
                Glide.with(getContext()).load(getItem(position).getBigImgUrl()).into(imageView);
            } else {
                Glide.with(getContext()).load(new File(getItem(position).getImageurl()))
                        .into(imageView);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_home_banner, parent, false);
            // AbsListView parameters because the cell lives inside the grid; the 200 dp height is
            // converted to pixels for the device.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getContext(), 200)));

            return convertView;
        }
    }

    private void post() {
        // An empty list stops submission before any request is built.
        if (adapter.getCount() == 0) {
            Utils.showToast(getContext(), "请先上传证件");
            return;

        }

        OkHttpUtils.getInstance();
        PostFormBuilder post = OkHttpUtils.post();
        Map<String, File> fileParam = new HashMap<>();
        // Items with an empty path are skipped; since the map is keyed by file name, two items
        // with the same name send only the later file.
        for (int i = 0; i < adapter.getCount(); i++) {
            ChooseItem item = adapter.getItem(i);
            if (!TextUtils.isEmpty(item.getImageurl())) {
                File file = new File(item.getImageurl());
                fileParam.put(file.getName(), file);
            }
        }
        // Every collected file goes under the single form field imgs.
        post.files("imgs", fileParam);
        // The loading indicator stays up until one of the two callbacks dismisses it.
        showLoadImg();
        // The common form parameters from Constant.makeParam travel in the same multipart request
        // as the files.
        post.params(Constant.makeParam()).url("https://www.service.example:8080/api/user/applyAdvance").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // If the fragment is no longer attached to an activity, the error is dropped
                // without touching the UI.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadImg();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An error code of 0 means success; any other code shows the server's message
                    // text. A reply that does not parse shows the server error toast.
                    int code = jsonObject.getInt("error");
                    if (code == 0) {
                        Utils.showToast(getContext(), "提交成功");
                        // On success the hosting activity is closed, ending the flow.
                        getActivity().finish();
                    } else {
                        String msg = jsonObject.getString("message");
                        Utils.showToast(getContext(), msg);
                    }
                } catch (Exception e) {
                    // A missing key or malformed body lands here and falls back to the generic
                    // server error toast.
                    e.printStackTrace();
                    Utils.showToast(getContext(), R.string.server_err);
                }
            }
        });
    }
}
