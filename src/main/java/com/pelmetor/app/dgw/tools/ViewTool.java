/*
 * Static builders that inflate a row layout or create a view in code, append it to the given
 * LinearLayout and return the child views the caller fills in or listens to. Each add call appends
 * at the end, so call order sets row order. Layouts are inflated with a null root, so the layout
 * attributes on each layout's root are not applied and parent's default layout params are used.
 * Also provides a two-colour SpannableString and small tip dialogs.
 */
package com.pelmetor.app.dgw.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.view.WheelView;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.widgets.TipDialogBuilder;

public class ViewTool {

    /**
     * Sets the text of title_item's title view and returns it for further styling.
     */
    public static TextView addTitleView(LayoutInflater inflater, LinearLayout parent, String tip) {
        View v = inflater.inflate(R.layout.title_item, null);
        parent.addView(v);
        TextView tView = (TextView) v.findViewById(R.id.title);
        tView.setText(tip);
        return tView;
    }

    /**
     * Reuses single_item's input view as a centred label and hides its divider line.
     */
    public static TextView addCenterText(LayoutInflater inflater, LinearLayout parent, String tip) {
        View v = inflater.inflate(R.layout.single_item, null);
        parent.addView(v);
        TextView tView = (TextView) v.findViewById(R.id.input);
        tView.setGravity(Gravity.CENTER);
        v.findViewById(R.id.line).setVisibility(View.GONE);
        tView.setText(tip);
        return tView;
    }

    /**
     * Blank spacer of full width whose height is size in pixels.
     */
    public static View addEmpty(LayoutInflater inflater, LinearLayout parent, int size) {
        View empty = new View(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
        empty.setLayoutParams(lp);
        parent.addView(empty);
        return empty;
    }

    /**
     * Returned in order: the icon view, then the title view; callers cast them.
     */
    public static View[] iconText(LayoutInflater inflater, LinearLayout parent) {
        View[] views = new View[2];
        View v = inflater.inflate(R.layout.icon_text, null);
        parent.addView(v);
        views[0] = v.findViewById(R.id.icon);
        views[1] = v.findViewById(R.id.title);
        return views;
    }


    public static TextView addBtnView(LayoutInflater inflater, LinearLayout parent, String tip) {
        View v = inflater.inflate(R.layout.single_btn, null);
        parent.addView(v);
        TextView tView = (TextView) v.findViewById(R.id.button1);
        tView.setText(tip);
        return tView;
    }

    /**
     * tip is set as the hint, not the text; showLine false hides the divider.
     */
    public static EditText addEditView(LayoutInflater inflater, LinearLayout parent, String tip, boolean showLine) {
        View v = inflater.inflate(R.layout.single_edit_item, null);
        parent.addView(v);
        EditText tView = (EditText) v.findViewById(R.id.input);
        tView.setHint(tip);
        if (!showLine) {
            v.findViewById(R.id.line).setVisibility(View.GONE);
        }
        return tView;
    }

    /**
     * Returned in order: the input EditText, button2, button3, as plain Views that callers cast.
     */
    public static View[] addCodeView(LayoutInflater inflater, LinearLayout parent, String tip, boolean showLine) {
        View v = inflater.inflate(R.layout.code_item, null);
        parent.addView(v);
        View[] views = new View[3];
        EditText tView = (EditText) v.findViewById(R.id.input);
        tView.setHint(tip);
        if (!showLine) {
            v.findViewById(R.id.line).setVisibility(View.GONE);
        }
        views[0] = tView;
        views[1] = v.findViewById(R.id.button2);
        views[2] = v.findViewById(R.id.button3);
        return views;
    }

    /**
     * Index 0 is the left view (button1), index 1 the right view (button2).
     */
    public static TextView[] addTwoSide(LayoutInflater inflater, LinearLayout parent) {
        View v = inflater.inflate(R.layout.two_side_item, null);
        parent.addView(v);
        return new TextView[]{
                (TextView) v.findViewById(R.id.button1),
                (TextView) v.findViewById(R.id.button2)
        };
    }

    /**
     * White-background single_item with no divider; the input view is returned empty.
     */
    public static TextView addIconText(LayoutInflater inflater, LinearLayout parent) {
        View v = inflater.inflate(R.layout.single_item, null);
        v.setBackgroundColor(Color.WHITE);
        parent.addView(v);
        v.findViewById(R.id.line).setVisibility(View.GONE);
        return (TextView) v.findViewById(R.id.input);
    }

    /**
     * right_button is made visible only when editable is true; otherwise it keeps the visibility
     * set in the layout.
     */
    public static TextView[] addUpDownView(LayoutInflater inflater, LinearLayout parent, boolean editable) {
        View view = inflater.inflate(R.layout.up_down, null);
        parent.addView(view);
        TextView[] tv = {(TextView) view.findViewById(R.id.button1), (TextView) view.findViewById(R.id.button2)};
        if (editable) {
            view.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
        }
        return tv;
    }

    public static ImageView addImgView(LinearLayout parent) {
        ImageView img = new ImageView(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 15 dp converted to pixels for this screen density is used on all four sides.
        int margin = Utils.convertDIP2PX(parent.getContext(), 15);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = Gravity.CENTER;
        img.setLayoutParams(lp);
        parent.addView(img);
        return img;
    }

    /**
     * label goes into button1; button2 is returned for the caller to fill.
     */
    public static TextView addLeftRightText(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_text, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        return (TextView) view.findViewById(R.id.button2);
    }

    /**
     * Uses company_item_text rather than left_right_text and presets the value before returning
     * it.
     */
    public static TextView addLeftRightText(LayoutInflater inflater, LinearLayout parent, String label, String value) {
        View view = inflater.inflate(R.layout.company_item_text, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        ((TextView) view.findViewById(R.id.button2)).setText(value);
        return (TextView) view.findViewById(R.id.button2);
    }

    public static EditText addLeftRightEdit(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_input, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        return (EditText) view.findViewById(R.id.button2);
    }

    public static ImageView addRightIcon(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_image, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        return (ImageView) view.findViewById(R.id.button2);
    }

    public static TextView addLeftRightText2(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_text, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        TextView tView2 = (TextView) view.findViewById(R.id.button2);
        // Colour 0 is fully transparent. RIGHT|CENTER resolves horizontally to RIGHT and keeps
        // vertical centring, so the value sits at the right edge in blue.
        tView2.setBackgroundColor(0);
        tView2.setGravity(Gravity.RIGHT|Gravity.CENTER);
        tView2.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.blue));
        return tView2;
    }

    public static EditText addLeftRightEdit2(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_input, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        EditText tView2 = (EditText) view.findViewById(R.id.button2);
        tView2.setBackgroundColor(0);
        tView2.setGravity(Gravity.RIGHT|Gravity.CENTER);
        tView2.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.blue));
        return tView2;
    }

    /**
     * setTextSize without a unit is in sp; button2 is hidden so the label fills the row.
     */
    public static TextView addLabelText(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_text, null);
        parent.addView(view);
        TextView tView2 = (TextView) view.findViewById(R.id.button1);
        tView2.setTextSize(16);
        tView2.setText(label);
        view.findViewById(R.id.button2).setVisibility(View.GONE);
        return tView2;
    }

    /**
     * The label goes into title; the text view is returned empty for the caller.
     */
    public static TextView addLabelGroupText(LayoutInflater inflater, LinearLayout parent, String label){
        View view = inflater.inflate(R.layout.group_tip, null);
        TextView tView1 = (TextView) view.findViewById(R.id.title);
        tView1.setText(label);
        TextView tView2 = (TextView) view.findViewById(R.id.text);
        parent.addView(view);
        return tView2;
    }

    /**
     * Element 0 is an EditText typed as TextView, so callers cast it to read input; element 1 is
     * the code view.
     */
    public static TextView[] addLeftRightEdit3(LayoutInflater inflater, LinearLayout parent, String label) {
        View view = inflater.inflate(R.layout.left_right_input_3, null);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.button1)).setText(label);
        return new TextView[]{
                (EditText) view.findViewById(R.id.button2),
                (TextView) view.findViewById(R.id.code)
        };
    }

    /**
     * Built in code with rect_1 as background, 10 dp margins and padding, at least five lines, and
     * text aligned left. Hint and text share one colour, so they are not told apart by colour.
     */
    public static EditText addtAreaInput(LinearLayout parent) {
        EditText edit = new EditText(parent.getContext());
        edit.setBackgroundResource(R.drawable.rect_1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Utils.convertDIP2PX(parent.getContext(), 10);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = Gravity.CENTER;
        edit.setLayoutParams(lp);
        edit.setMinLines(5);
        edit.setGravity(Gravity.LEFT);
        edit.setPadding(margin, margin, margin, margin);
        parent.addView(edit);
        edit.setHintTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_drak));
        edit.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_drak));
        return edit;
    }


    public static WheelView addWheelView(LayoutInflater inflater, LinearLayout parent) {
        View view = inflater.inflate(R.layout.wheelview, null);
        parent.addView(view);
        return (WheelView) view.findViewById(R.id.wheelLayout);
    }


    /**
     * Four spaces separate the parts. Example: s1 "A", s2 "BC" gives "A    BC", with s1Color on
     * 0..1 and s2Color on 5..7. The INCLUSIVE flags extend each colour to text later inserted at
     * its edges.
     */
    public static SpannableString builderSpan(String s1, String s2, int s1Color, int s2Color) {
        SpannableString ss = new SpannableString(s1 + "    " + s2);
        ss.setSpan(new ForegroundColorSpan(s1Color), 0, s1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(s2Color), (s1 + "    ").length(), ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * Null context returns at once; any exception while building or showing is swallowed, so no
     * dialog appears and listener is never called.
     */
    public static void showDialogSuccess(Context context, String msg, DialogInterface.OnClickListener listener) {
        if (context == null) return;
        try {
            new TipDialogBuilder(context).setMessage(msg, R.mipmap.icon_post_state_success)
                    .setPositiveButton(listener)
                    .create().show();
        } catch (Exception e) {
        }
    }

    public static void showDialogFailed(Context context, String msg, DialogInterface.OnClickListener listener) {
        if (context == null) return;
        try {
            new TipDialogBuilder(context).setMessage(msg, R.mipmap.icon_post_state_fail)
                    .setPositiveButton(listener)
                    .create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows only the given icon, with an empty message.
     */
    public static void showDialog(Context context, int icon, DialogInterface.OnClickListener listener) {
        if (context == null) return;
        try {
            new TipDialogBuilder(context).setMessage("", icon)
                    .setPositiveButton(listener)
                    .create().show();
        } catch (Exception e) {
        }
    }


}
