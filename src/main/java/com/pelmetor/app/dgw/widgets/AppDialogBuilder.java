/*
 * Builds and shows app-styled dialogs from one Dialog that the constructor inflates from the
 * alert_dialog layout. Each setter looks up a view in that layout by id, fills it, makes it
 * visible and returns the builder so calls can be chained. create and show both use that same
 * Dialog, so setters called after create still change what is shown. In list mode the inner
 * ItemAdapter reads the defaultItem field each time it binds a row, and that field is set only by
 * the plain setItems overload. Buttons and list rows pass a `which` value to the caller's listener
 * and then dismiss, except buttons bound with auto set to false.
 */
package com.pelmetor.app.dgw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;

import java.util.Arrays;
import java.util.Collection;

public class AppDialogBuilder {
    private Context mContext;
    private View parentPanel;
    /**
     * The only dialog this builder owns; every setter and the adapter's click handlers act on it.
     */
    private final Dialog mD;
    /**
     * Row text to draw pressed. ItemAdapter reads it at bind time, so it stays in effect for later
     * setItems calls until it is replaced.
     */
    private String defaultItem;

    public AppDialogBuilder(Context context) {
        mContext = context;
        mD = new Dialog(mContext, R.style.IgDialog);
        mD.setContentView(R.layout.alert_dialog);
        parentPanel = mD.findViewById(R.id.parentPanel);
    }

    /**
     * reset rewinds the loaded animation before it starts on the refresh icon, which also becomes
     * visible.
     */
    public AppDialogBuilder setRotate() {
        ImageView refreshview = (ImageView) mD.findViewById(R.id.refresh_icon);
        refreshview.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_spinner);
        rotateAnimation.reset();
        refreshview.startAnimation(rotateAnimation);
        return this;
    }

    public AppDialogBuilder showProgress() {
        ProgressBar progress = (ProgressBar) mD.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns the layout's progress bar whether or not showProgress has made it visible.
     */
    public ProgressBar getProgressBar() {
        return (ProgressBar) mD.findViewById(R.id.progress);
    }


    /**
     * Defaults auto to true, so the dialog dismisses after the listener runs.
     */
    private void bindButton(int message, final DialogInterface.OnClickListener onClickListener, int id, final int which) {
        bindButton(message, onClickListener, id, which, true);
    }


    /**
     * which is the Dialog button constant handed to the listener, for example BUTTON_NEGATIVE for
     * button2.
     */
    private void bindButton(int message, final DialogInterface.OnClickListener onClickListener, int id, final int which, final boolean auto) {
        View button = mD.findViewById(id);
        ((TextView) button).setText(message);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the click then only dismisses the dialog, or does
                // nothing when auto is false.
                if (onClickListener != null)
                    onClickListener.onClick(mD, which);
                // With auto false the dialog stays open after the callback, and the caller must
                // dismiss it.
                if (auto) {
                    mD.dismiss();
                }
            }
        });
        button.setVisibility(View.VISIBLE);
    }

    public Dialog create() {
        return mD;
    }

    public void show() {
        mD.show();
    }

    public AppDialogBuilder setCancelable(boolean cancel) {
        mD.setCancelable(cancel);
        return this;
    }

    /**
     * Plain list mode hides the header, divider line and button bar. defaultItem is compared with
     * item text, not with a position, and the row whose text equals it is drawn pressed.
     */
    public AppDialogBuilder setItems(final String[] items, final DialogInterface.OnClickListener listener,String defaultItem) {
        mD.findViewById(R.id.header).setVisibility(View.GONE);
        mD.findViewById(R.id.line).setVisibility(View.GONE);
        mD.findViewById(R.id.bar).setVisibility(View.GONE);
        this.defaultItem=defaultItem;
        // Arrays.asList wraps the array and the adapter copies it into its own list, so a null
        // array throws here.
        ItemAdapter adapter = new ItemAdapter(mContext, Arrays.asList(items));
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        // The row position i is passed as which, and the dialog is always dismissed after the
        // listener runs.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null)
                    listener.onClick(mD, i);
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        return this;
    }

    /**
     * This keeps the header and buttons. defaultItem is not reset here, so a value from an
     * earlier setItems call still marks a row. If none was set, no row is marked.
     */
    public AppDialogBuilder setItems(String title, final String[] items, final DialogInterface.OnClickListener listener) {
        // setTitle makes the header title visible. The header, line and button bar are left as
        // they are, unlike the plain overload.
        setTitle(title);
        ItemAdapter adapter = new ItemAdapter(mContext, Arrays.asList(items));
        ListView lv = (ListView) mD.findViewById(android.R.id.list);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null)
                    listener.onClick(mD, i);
                mD.dismiss();
            }
        });
        lv.setAdapter(adapter);
        mD.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialogBuilder setMessage(int message) {
        View view = mD.findViewById(R.id.message);
        ((TextView) view).setText(message);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialogBuilder setMessage(String message) {
        View view = mD.findViewById(R.id.message);
        ((TextView) view).setText(message);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The text is resolved through getString, and ScrollingMovementMethod lets a long message
     * scroll inside its TextView.
     */
    public AppDialogBuilder setStateMessage(int message) {
        View view = mD.findViewById(R.id.message);
        TextView textView = ((TextView) view);
        textView.setText(mContext.getString(message));
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialogBuilder setNegativeButton(int message, final DialogInterface.OnClickListener onClickListener) {
        // Pairs the negative button (button2) with the line1 divider.
        bindButton(message, onClickListener, R.id.button2, Dialog.BUTTON_NEGATIVE);
        mD.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialogBuilder setPositiveButton(int message, final DialogInterface.OnClickListener onClickListener) {
        bindButton(message, onClickListener, R.id.button1, Dialog.BUTTON_POSITIVE);
        // Shows the same line view that hideTitle and plain setItems hide. Calling this after
        // either of them makes the line visible again.
        mD.findViewById(R.id.line).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Binds button1 as positive with auto false, so the dialog stays open and the line divider
     * keeps its current visibility.
     */
    public AppDialogBuilder setPositiveButtonNo(int message, final DialogInterface.OnClickListener onClickListener) {
        bindButton(message, onClickListener, R.id.button1, Dialog.BUTTON_POSITIVE, false);
        return this;
    }

    public AppDialogBuilder setTitle(int title) {
        View view = mD.findViewById(R.id.alertTitle);
        ((TextView) view).setText(title);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialogBuilder setTitle(String title) {
        View view = mD.findViewById(R.id.alertTitle);
        ((TextView) view).setText(title);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Hides the line divider together with the title.
     */
    public AppDialogBuilder hideTitle() {
        mD.findViewById(R.id.alertTitle).setVisibility(View.GONE);
        mD.findViewById(R.id.line).setVisibility(View.GONE);
        return this;
    }

    /**
     * Returns the custom_bar field so the caller can read what the user typed; setBackEditView
     * does the same for the edit field.
     */
    public EditText setEditView(String hint) {
        EditText editText = (EditText) mD.findViewById(R.id.custom_bar);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        return editText;
    }

    public EditText setBackEditView(String hint) {
        EditText editText = (EditText) mD.findViewById(R.id.edit);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        return editText;
    }

    /**
     * Each row is a LinearLayout with one centered, single-line TextView, whose text color follows
     * its pressed state.
     */
    private class ItemAdapter extends EnhancedAdapter<String> {

        public ItemAdapter(Context context, Collection<String> items) {
            super(context);
            dataList.addAll(items);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // equals is called on the item, so a null item throws. A null defaultItem simply
            // matches no row.
            String item = getItem(position);
            LinearLayout linearLayout = (LinearLayout) view;
            TextView textView = (TextView) linearLayout.getChildAt(0);
            textView.setText(item);
            // Pressed is set both ways so that a row bound again without a match loses the marked
            // color.
            if (item.equals(defaultItem))
                textView.setPressed(true);
            else
                textView.setPressed(false);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            TextView textView = new TextView(context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(layoutParams);
            // Converts the 10dp figure once. The row height is four times it (40dp), and the top
            // and bottom margins are half of it (5dp each).
            int padding = Utils.convertDIP2PX(context, 10);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 4);
            int margin = padding / 2;
            p.setMargins(0,margin,0,margin);
            textView.setLayoutParams(p);
            try {
                // States are matched in order. A pressed row gets input_hint_color and any other
                // row gets text_drak.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed},
                };
                int[] colors = new int[]{
                        ContextCompat.getColor(getContext(), R.color.input_hint_color),
                        ContextCompat.getColor(getContext(), R.color.text_drak)
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                textView.setTextColor(colorStateList);
            } catch (Exception e) {
                textView.setTextColor(Color.BLACK);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);

            linearLayout.addView(textView);
            return linearLayout;
        }
    }
}
