/*
 * Shows a full-screen, swipeable set of images with a position counter such as 2 / 5. onCreate
 * reads the image list, the start index and whether entries are file paths from the fragment
 * arguments. initView wires a ViewPager to the inner PagerAdapter over that list and keeps the
 * counter in step with the selected page. Each page is a zoomable PhotoView that Glide fills from
 * a File when the local flag is set, or from the string itself otherwise.
 */
package com.pelmetor.app.dgw.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.widget.photoview.PhotoView;
import com.pelmetor.app.dgw.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePagerFragment extends BaseFragment {
    /**
     * Both slots use %s, so the 1-based page number and the list size print as plain numbers.
     */
    private static final String num_format = "%s / %s";
    private List<String> imgs;
    private TextView numView;
    private int pos;
    private boolean localFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fully transparent status bar plus a translucent window lets the images draw under the
        // status bar.
        StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#00000000"), false);
        StatusBarCompat.setTranslucent(getActivity().getWindow(), true);
        String imgsString = getArguments().getString("imgs");
        localFlag = getArguments().getBoolean("local",false);
        // A nonempty comma-separated imgs string wins over the list argument; for example,
        // "a.jpg,b.jpg" gives two pages, and Arrays.asList yields a fixed-size list that is only
        // read here.
        if (!TextUtils.isEmpty(imgsString))
            imgs = Arrays.asList(imgsString.split(","));
        else {
            imgs = getArguments().getStringArrayList("list");
            // Without either argument the list is empty, so the pager shows no pages instead of
            // failing on null.
            if(imgs==null)
                imgs = new ArrayList<>();
        }
        pos = getArguments().getInt("pos", 0);
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        // The layout supplies its own close button and counter, so the base toolbar is hidden.
        getToolbar().setVisibility(View.GONE);
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        numView = (TextView) view.findViewById(R.id.title);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new SamplePagerAdapter());
        // The counter starts at page 1; the listener attached next updates it when the pager moves
        // to pos.
        numView.setText(String.format(num_format, 1, imgs.size()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                numView.setText(String.format(num_format, (position + 1), imgs.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the listener is set, so starting at pos 2 of 5 fires onPageSelected and shows
        // 3 / 5, while pos 0 causes no change and keeps 1 / 5.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(localFlag){

        }
    }

    @Override
    public int layoutId() {
        return R.layout.img_pager_layout;
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // The position is attached under a resource id used as the tag key, since
            // View.setTag(int, Object) requires an app resource id as key.
            photoView.setTag(R.mipmap.ic_launcher, position);
            if (localFlag)
                Glide.with(getContext()).load(new File(imgs.get(position))).into(photoView);
            else
                Glide.with(getContext()).load(imgs.get(position)).into(photoView);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as its key object, so it can be cast
            // and removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because the key object from instantiateItem is the page view.
            return view == object;
        }
    }
}
