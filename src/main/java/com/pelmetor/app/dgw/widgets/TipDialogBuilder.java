/*
 * Shows a tip dialog with an image and an optional message, which closes itself. setMessage fills
 * the views and makes the dialog non-cancelable. setPositiveButton posts a task that dismisses the
 * dialog after 2000 ms and then calls the listener with which 0. setMessage must come first,
 * because setPositiveButton posts through the imageView field that setMessage assigns.
 */
package com.pelmetor.app.dgw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.app.dgw.R;

public class TipDialogBuilder {
    private Context mContext;
    private View parentPanel;
    private final Dialog mD;
    private String defalutIndex;
    private ImageView imageView;
    private TextView msgView;

    public TipDialogBuilder(Context context) {
        mContext = context;
        mD = new Dialog(mContext, R.style.IgDialog);
        mD.setContentView(R.layout.tip_dialog);
        parentPanel = mD.findViewById(R.id.parentPanel);
    }

    public TipDialogBuilder setMessage(String  hintMessage, int image){
        imageView = (ImageView) mD.findViewById(R.id.image);
        imageView.setImageResource(image);
		msgView = (TextView) mD.findViewById(R.id.title);
        msgView.setText(hintMessage);
        // The text is set first, so an empty or null message only hides the view.
        if(TextUtils.isEmpty(hintMessage)){
            msgView.setVisibility(View.GONE);
        }
        mD.setCancelable(false);
        return this;
    }

    public TipDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener ){
        // Posting on the image view runs the task on that view's thread. The dialog closes before
        // the optional listener gets null and 0.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mD.dismiss();
                if (listener != null)
                    listener.onClick(null,0);
            }
        }, 2000);
        return this;
    }

   public Dialog create(){
        return mD;
    }
}
