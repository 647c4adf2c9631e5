/*
 * Shows the layout_app_hint dialog, which cannot be cancelled, with its window widened to the full
 * screen width. setOnClick sends clicks on the yinsixieyi view to the caller with a null dialog
 * and which 0, and that click does not dismiss the dialog.
 */
package com.pelmetor.app.dgw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;

public class PolicyDialogBuilder {

    private final Dialog mD;

    public PolicyDialogBuilder(Context context) {
        mD = new Dialog(context, R.style.IgDialog);
        mD.setContentView(R.layout.layout_app_hint);
        mD.setCancelable(false);
        // The window width is set after setContentView, so the layout is stretched to the screen
        // width that Utils reports.
        WindowManager.LayoutParams layoutParams = mD.getWindow().getAttributes();
        layoutParams.width = Utils.getScreenWidth(context);
        mD.getWindow().setAttributes(layoutParams);
    }

    public PolicyDialogBuilder setOnClick(DialogInterface.OnClickListener onClick) {
        mD.findViewById(R.id.yinsixieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(null,0);
            }
        });
        return this;
    }

    public Dialog create() {
        return mD;
    }

    public void show() {
        mD.show();
    }


}
