/*
 * Feeds a ViewPager with ImageViews built per position from a list of Images. A tap hands the
 * URL-backed images to ImagePagerFragment in a new activity. instantiateItem adds each view to the
 * container and returns it as the page key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.pelmetor.app.dgw.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.fragment.ImagePagerFragment;
import com.pelmetor.app.dgw.model.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image, loaded from imgUrl; an image without a URL shows its drawable, or nothing
 * when that is 0. With jumps on (the default) a tap opens the pictures full screen at that page.
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;
    private List<Images> images;
    /**
     * Read inside instantiateItem, so a change only affects pages created afterwards.
     */
    private boolean jumpFlag = true;

    public BannerAdapter(Context context, List<Images> images) {
        this.context = context;
        this.images = images;
    }

    public void setJumpFlag(boolean jumpFlag) {
        this.jumpFlag = jumpFlag;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Images image = images.get(position);
        if (!TextUtils.isEmpty(image.imgUrl)) {
            Glide.with(context).load(image.imgUrl).into(imageView);
            // Only URL pages get a listener, so drawable pages never open the viewer.
            if (jumpFlag)
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openViewer(position);
                    }
                });
        } else if (image.drawable != 0) {
            imageView.setImageResource(image.drawable);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    /**
     * The viewer list skips images without a URL, so the tapped index is remapped. For example,
     * with images [drawable, URL A, URL B], tapping position 2 builds urls [A, B] and sets pos to
     * 1.
     */
    private void openViewer(int position) {
        ArrayList<String> urls = new ArrayList<>();
        // pos stays 0 only if the tapped image has no URL, which the listener's placement rules
        // out.
        int pos = 0;
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.isEmpty(images.get(i).imgUrl))
                continue;
            if (i == position)
                pos = urls.size();
            urls.add(images.get(i).imgUrl);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", urls);
        bundle.putInt("pos", pos);
        FragmentUtil.navigateToInNewActivity(context, ImagePagerFragment.class, bundle);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
