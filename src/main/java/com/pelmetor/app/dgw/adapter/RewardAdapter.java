/*
 * Builds list rows for ChooseItem objects, with the layout picked by each item's type. Types 0, 1
 * and 3 build the same rows as the group list, and type 2 uses a reward layout. Types 4 and 5
 * share one layout filled with fixed label strings, and type 6 shows a time, a title and a text.
 * newView inflates the layout for a position's type and keeps its child views in a ViewHolder tag.
 * bindView reads that tag and writes only the views that layout has, so each branch here must
 * match the views found for the same type in newView.
 */
package com.pelmetor.app.dgw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.ChooseItem;

public class RewardAdapter extends EnhancedAdapter<ChooseItem> {

    public RewardAdapter(Context context) {
        super(context);
    }


    @Override
    protected void bindView(View view, Context context, int position) {
        ChooseItem chooseItem = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Types 0 and 1 skip the branch and only get a title below.
        if (chooseItem.getType() != 0)
            if(chooseItem.getType() == 4){
                holder.titleView.setText("线索奖励");
                holder.subView.setText("有效数量");
            }else if (chooseItem.getType() == 5){
                holder.titleView.setText("入职奖励");
                holder.subView.setText("入职人数");
            } else if (chooseItem.getType() == 6){
                // For type 6, firstView is the time view of its layout, not the leading image text
                // used by type 2.
                holder.firstView.setText(chooseItem.getTime());
                holder.titleView.setText(chooseItem.getTitle());
                holder.subView.setText(chooseItem.getText());
            }else if (chooseItem.getType() == 3) {
                // With no time, the right text is hidden and the value moves to the right edge;
                // with a time, the value sits left and the time shows at the right.
                if (TextUtils.isEmpty(chooseItem.getTime())) {
                    holder.rightView.setVisibility(View.GONE);
                    holder.subView.setGravity(Gravity.RIGHT);
                } else {
                    holder.rightView.setVisibility(View.VISIBLE);
                    holder.subView.setGravity(Gravity.LEFT);
                }
                holder.rightView.setText(chooseItem.getTime());
                holder.subView.setText(chooseItem.getText());
                // A color of 0 leaves the value's current color as it is.
                if (chooseItem.getColor() != 0)
                    holder.subView.setTextColor(chooseItem.getColor());
            } else if (chooseItem.getType() == 2) {
                holder.subView.setText(chooseItem.getText());
                holder.subView.setTextColor(chooseItem.getColor());
                // A nonzero drawable id is shown left of a single-space text; otherwise the time
                // is shown and all drawables are cleared, which also removes one left by an
                // earlier item on a reused row.
                if (chooseItem.getDrawable() != 0) {
                    holder.firstView.setText(" ");
                    holder.firstView.setCompoundDrawablesWithIntrinsicBounds(chooseItem.getDrawable(), 0, 0, 0);
                } else {
                    holder.firstView.setText(chooseItem.getTime());
                    holder.firstView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                holder.subView.setGravity(Gravity.RIGHT);
                holder.iconView.setImageResource(chooseItem.getChooesDrawable());
            }
        // Runs for every type after the branch above, types 4 to 6 included.
        holder.titleView.setText(chooseItem.getTitle());
    }

    @Override
    protected View newView(Context context, int i, ViewGroup viewGroup) {
        View convertView = null;
        int type = getItemViewType(i);
        ViewHolder holder = new ViewHolder();
        if (type == 3) {
            convertView = inflater.inflate(R.layout.single_3, viewGroup, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subView = (TextView) convertView.findViewById(R.id.text);
            holder.rightView = (TextView) convertView.findViewById(R.id.text1);
            // The arrow is the same for every item, so it is set once when the row is created
            // rather than on each bind.
            holder.rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arror_right, 0);
        } else if (type == 2) {
            convertView = inflater.inflate(R.layout.reward_item3, viewGroup, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image);
            holder.firstView = (TextView) convertView.findViewById(R.id.img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subView = (TextView) convertView.findViewById(R.id.text);
            holder.rightView = (TextView) convertView.findViewById(R.id.text1);
        } else if (type == 1) {
            convertView = inflater.inflate(R.layout.single_center, viewGroup, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arror_down, 0);
        }else if (type == 0) {
            final TextView textView = new TextView(context);
            convertView = textView;
            // Left padding is 10dp in pixels, and top and bottom get half of that value by integer
            // division; right padding is 0.
            textView.setPadding(Utils.convertDIP2PX(context, 10), Utils.convertDIP2PX(context, 10)/ 2, 0, Utils.convertDIP2PX(context, 10)/ 2);
            textView.setTextSize(12);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_drak));
            holder.titleView = textView;
        }else if(type == 4 || type == 5){
            convertView = inflater.inflate(R.layout.reward_item1, viewGroup, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subView = (TextView) convertView.findViewById(R.id.text);
        }else if(type == 6){
            convertView = inflater.inflate(R.layout.reward_item2, viewGroup, false);
            // For type 6, firstView is bound to the view with id time, which bindView fills with
            // the item's time.
            holder.firstView = (TextView) convertView.findViewById(R.id.time);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subView = (TextView) convertView.findViewById(R.id.text);
        }
        convertView.setTag(holder);
        return convertView;
    }
    /**
     * Holds the child views found once per row; fields the chosen layout lacks stay null, for
     * example iconView for types 3 to 6.
     */
    private class ViewHolder {
        View lineView;
        TextView titleView;
        TextView subView;
        ImageView iconView;
        TextView firstView;
        TextView rightView;
    }
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }
    @Override
    public int getViewTypeCount() {
        // Types 0 through 6 are in use, and each lies below this count of 8, as the list requires
        // of view types.
        return 8;
    }
}
