/*
 * Drives a sticky-section RecyclerView that shows one company job posting. A single custom header
 * item comes first, with labels, a title with icon spans and a looping image banner with four
 * image-group tabs; sections follow, each item rendering one of six detail blocks from
 * companyData. The diff callback inserts the header through index -1, getCustomItemViewType maps
 * that index to type 1, and onCreateCustomItemViewHolder fills it. Every sticky header's jump
 * buttons are collected in listLine and share currentBtn, while groupImgIndex is shared between
 * the header tabs and header creation. setCompanyData must run before any view is created or
 * bound.
 */
package com.pelmetor.app.dgw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.adapter.PagerIndicator;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.AutoLoopViewPager;
import com.nt.app.uilib.widget.FlowLayout;
import com.nt.app.uilib.widget.LineTextView;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.activity.MainInfoLocActivity;
import com.pelmetor.app.dgw.model.Company;
import com.pelmetor.app.dgw.model.Images;
import com.pelmetor.app.dgw.model.SectionHeader;
import com.pelmetor.app.dgw.model.SectionItem;
import com.pelmetor.app.dgw.tools.ImageTool;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.QMUIAlignMiddleImageSpan;
import com.pelmetor.app.dgw.widgets.section.QMUIDefaultStickySectionAdapter;
import com.pelmetor.app.dgw.widgets.section.QMUISection;
import com.pelmetor.app.dgw.widgets.section.QMUISectionDiffCallback;
import com.pelmetor.app.dgw.widgets.section.QMUIStickySectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompanySectionAdapter extends QMUIDefaultStickySectionAdapter<SectionHeader, SectionItem> {

    /**
     * Custom index the diff callback gives the whole-list header; getCustomItemViewType maps it to
     * ITEM_TYPE_LIST_HEADER.
     */
    public static final int ITEM_INDEX_LIST_HEADER = -1;
    private Company companyData;
    /**
     * Position (0 to 2) of the jump button drawn as chosen; it is reapplied to every button in
     * listLine on each header bind.
     */
    private int currentBtn;
    /**
     * Jump buttons from every sticky header view created so far; three are added per creation and
     * none are removed, so highlighting loops over all of them.
     */
    private List<LineTextView> listLine = new ArrayList<>();
    /**
     * Last jump button tapped (0 to 2), set by moveListener through setClick; while it is zero or
     * more, choose(int) does nothing.
     */
    private int click;
    /**
     * Collapsed and full forms of the company introduction, rebuilt on each getLastIndexForLimit
     * call; the expand listener reads notElipseString from this field at tap time.
     */
    private SpannableString elipseString;
    private SpannableString notElipseString;
    /**
     * Selected image group: 0 factory, 1 canteen, 2 dormitory, any other value entertainment; it
     * persists when the header is created again.
     */
    private int groupImgIndex;
    private int maxLine = 3;

    public void setClick(int click) {
        this.click = click;
    }


    public void setCompanyData(Company companyData) {
        this.companyData = companyData;
    }

    public static final int ITEM_TYPE_LIST_HEADER = 1;

    /**
     * Highlights the button whose position equals currentBtn and remembers it, but only while
     * click is negative; the field starts at 0 and moveListener sets 0 to 2, so a negative value
     * must come through setClick.
     */
    public void choose(int currentBtn) {
        if (click >= 0)
            return;
        for (int i = 0; i < listLine.size(); i++) {
            LineTextView button = listLine.get(i);
            if (currentBtn == button.getPos())
                button.setChoose(true);
            else
                button.setChoose(false);
        }
        this.currentBtn = currentBtn;
    }

    @Override
    protected ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent) {
        // Passing ITEM_TYPE_LIST_HEADER (1) as the type selects the three-button sticky header
        // layout, not the company header, which uses type 0.
        return new ViewHolder(new SectionHeaderView(parent.getContext(), ITEM_TYPE_LIST_HEADER));
    }

    @Override
    protected ViewHolder onCreateSectionItemViewHolder(ViewGroup parent) {
        return new ViewHolder(new SectionItemView(parent.getContext()));
    }

    @Override
    protected ViewHolder onCreateSectionLoadingViewHolder(ViewGroup parent) {
        // Loading rows are an empty placeholder view.
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    protected void onBindSectionHeader(ViewHolder holder, int position, QMUISection<SectionHeader, SectionItem> section) {
        // Binding only restores the chosen state of the jump buttons from currentBtn; the sticky
        // header has no per-section content.
        for (int i = 0; i < listLine.size(); i++) {
            LineTextView button = listLine.get(i);
            if (currentBtn == button.getPos())
                button.setChoose(true);
            else
                button.setChoose(false);
        }
    }

    /**
     * Fits str into showLine lines of tv. It measures str with a StaticLayout at an estimated
     * width: screen width minus four text sizes minus 40dp. If the text overflows, it shows a cut
     * version ending in an ellipsis and a blue four-character suffix, and a tap expands it to the
     * full text. Text that fits is shown as is, and any earlier expand listener is removed.
     */
    private void getLastIndexForLimit(Context context, TextView tv, int showLine, String str) {
        TextPaint paint = tv.getPaint();
        int w = context.getResources().getDisplayMetrics().widthPixels - (int) (paint.getTextSize() * 4) - dip2px(context, 40);
        StaticLayout staticLayout = new StaticLayout(str, paint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int line = staticLayout.getLineCount(); // 使用staticLayout，计算总行数
        if (line > showLine) {
            notElipseString = new SpannableString(str);
            // Cuts one character before the start of line showLine and four more to make room for
            // the suffix, e.g. line start 40 keeps 35 characters; a line start below 5 keeps none.
            String elipse = str.substring(0, Math.max(0, staticLayout.getLineStart(showLine) - 1 - 4)) + "..." + "阅读全部";
            elipseString = new SpannableString(elipse);
            // Colors only the last four characters, the suffix, in blue.
            elipseString.setSpan(new ForegroundColorSpan(Color.parseColor("#0079e2")), elipse.length() - 4, elipse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(elipseString);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expanding is one-way: the listener removes itself and clears the selected
                    // flag set while collapsed.
                    tv.setText(notElipseString);
                    tv.setSelected(false);
                    tv.setOnClickListener(null);
                }
            });
            tv.setSelected(true);
        } else {
            tv.setText(str);
            tv.setOnClickListener(null);
        }
    }

    /**
     * Converts dp to pixels, rounded to nearest by adding 0.5 before truncating, e.g. 15dp at
     * density 1.5 gives 22.5 + 0.5 = 23.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onBindSectionItem(ViewHolder holder, int position, QMUISection<SectionHeader, SectionItem> section, int itemIndex) {
        // The item's getText() value, 1 to 6, picks both the title from this array and the block
        // of fields added below; any other value throws ArrayIndexOutOfBoundsException here.
        SectionItemView itemView = (SectionItemView) holder.itemView;
        String text[] = new String[]{"基本情况", "食宿介绍", "岗位说明", "基本要求", "公司简介", "企业地址"};
        itemView.titleView.setText(text[section.getItemAt(itemIndex).getText() - 1]);
        // A recycled view still holds rows and the image from its previous item, so rows are
        // cleared and the image hidden before each bind; only block 1 shows the image again.
        itemView.rootView.removeAllViews();
        itemView.imgView.setVisibility(View.GONE);
        if (section.getItemAt(itemIndex).getText() == 1) {
            itemView.imgView.setVisibility(View.VISIBLE);
            // Loads the job picture, with the launcher icon as placeholder.
            ImageTool.loadImg(itemView.getContext(), companyData.companyJob.getPictureURL(), itemView.imgView, R.mipmap.ic_launcher);
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "综合薪资", companyData.companyJob.getSalarydetail());
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "周　　薪", companyData.companyJob.getWeeksalary());
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "时　　薪", companyData.companyJob.getHoursalary());
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "社保福利", companyData.companyJob.getSalarystructure());
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "其他福利", companyData.companyJob.getConvertwelfare());
        } else if (section.getItemAt(itemIndex).getText() == 2) {
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "伙　　食", companyData.companyJob.getEating());
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "住　　宿", companyData.companyJob.getDormitory());
        } else if (section.getItemAt(itemIndex).getText() == 3) {
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "工作内容", companyData.companyJob.getJobintroduction());
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "工作时间", companyData.companyJob.getWorktime());
        } else if (section.getItemAt(itemIndex).getText() == 4) {
            ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "基本要求", companyData.companyJob.getRequirements());
        } else if (section.getItemAt(itemIndex).getText() == 5) {
            TextView tv = ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "公司简介", companyData.company.getInstruction());
            // The introduction is limited to two lines with tap-to-expand.
            getLastIndexForLimit(holder.itemView.getContext(), tv, 2, companyData.company.getInstruction());
        } else if (section.getItemAt(itemIndex).getText() == 6) {
            TextView tv = ViewTool.addLeftRightText(LayoutInflater.from(itemView.getContext()), itemView.rootView, "公司地址", companyData.company.getAddress());
            tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.loc, 0, 0, 0);
            // Tapping the address shows a toast when either coordinate is empty. Otherwise it
            // opens MainInfoLocActivity with the coordinates, company name and address as string
            // extras.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(companyData.company.getLat()) || TextUtils.isEmpty(companyData.company.getLng())) {
                        Utils.showToast(itemView.getContext(), "暂无定位信息");
                        return;
                    }
                    Intent intent = new Intent(itemView.getContext(), MainInfoLocActivity.class);
                    intent.putExtra("lat", companyData.company.getLat());
                    intent.putExtra("lng", companyData.company.getLng());
                    intent.putExtra("name", companyData.company.getCompanyname());
                    intent.putExtra("address", companyData.company.getAddress());
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getCustomItemViewType(int index, int sectionIndex) {
        // -1 is the whole-list custom index from the diff callback; other custom indices fall back
        // to the parent's type.
        if (index == ITEM_INDEX_LIST_HEADER) {
            return ITEM_TYPE_LIST_HEADER;
        }
        return super.getCustomItemViewType(index, sectionIndex);
    }

    @Override
    protected ViewHolder onCreateCustomItemViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The header is filled here at creation, not in a bind step. It therefore reflects
        // companyData and groupImgIndex as they are when the holder is built. Because
        // areCustomContentsTheSame returns true, later diffs do not treat it as changed.
        if (viewType == ITEM_TYPE_LIST_HEADER) {
            SectionHeaderView section = new SectionHeaderView(parent.getContext(), 0);
            itemView = section;
            //标签
            int px = Utils.convertDIP2PX(section.getContext(), 10);
            section.flowLayout.removeAllViews();
            // Labels arrive as one comma-separated string; empty pieces such as those from ",,"
            // are skipped. Any exception, such as a null label string, ends the loop and keeps the
            // labels added so far.
            try {
                for (String str : companyData.companyJob.getConvertlabel().split(",")) {
                    if (TextUtils.isEmpty(str))
                        continue;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Spacing derives from px = 10dp, e.g. at density 2 px is 20, giving margins
                    // of 10 right and 6 bottom and padding of 20 by 10.
                    lp.setMargins(0, 0, px / 2, px / 3);
                    TextView view = new TextView(section.getContext());
                    view.setLayoutParams(lp);
                    view.setPadding(px, px / 2, px, px / 2);
                    view.setText(str);
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(13);
                    view.setTextColor(ContextCompat.getColor(section.getContext(), R.color.blue));
                    view.setBackgroundResource(R.drawable.btn_blue_1);
                    section.flowLayout.addView(view);
                }
            } catch (Exception e) {
            }
            section.rightView.setText(String.format("规模 %s", companyData.company.getCompanysize()));
            int labelColor = ContextCompat.getColor(section.getContext(), R.color.text_gray);
            int valueColor = ContextCompat.getColor(section.getContext(), R.color.text_black);

            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(ViewTool.builderSpan("企业名称", "", labelColor, valueColor));
            // Each flag equal to "1" appends a six-character "[icon]" placeholder. A
            // middle-aligned image span covers all six characters, so the icons sit between the
            // label and the company name.
            if ("1".equals(companyData.company.getFamousFactoryFlag())) {
                SpannableString spannableString = new SpannableString("[icon]");
                Drawable icon = new BitmapDrawable(section.getContext().getResources(),
                        BitmapFactory.decodeResource(section.getContext().getResources(), R.mipmap.icon_mq));
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                QMUIAlignMiddleImageSpan span = new QMUIAlignMiddleImageSpan(icon, QMUIAlignMiddleImageSpan.ALIGN_MIDDLE, 1.2f);
                spannableString.setSpan(span, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                s.append(spannableString);
            }
            if ("1".equals(companyData.company.getHotJobFlag())) {
                SpannableString spannableString = new SpannableString("[icon]");
                Drawable icon = new BitmapDrawable(section.getContext().getResources(),
                        BitmapFactory.decodeResource(section.getContext().getResources(), R.mipmap.icon_rm));
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                QMUIAlignMiddleImageSpan span = new QMUIAlignMiddleImageSpan(icon, QMUIAlignMiddleImageSpan.ALIGN_MIDDLE, 1.2f);
                spannableString.setSpan(span, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                s.append(spannableString);
            }
            // The name, job and salary lines end with a newline, so the four fields stack on
            // separate lines.
            s.append(companyData.company.getCompanyname() + "\n");

            s.append(ViewTool.builderSpan("招聘岗位", companyData.companyJob.getJobname() + "\n", labelColor, valueColor));
            s.append(ViewTool.builderSpan("薪　　资", companyData.companyJob.getSalary() + "\n", labelColor, valueColor));
            s.append(ViewTool.builderSpan("年　　龄", companyData.companyJob.getAgelimit(), labelColor, valueColor));
            section.textView.setText(s);

            ArrayList<Images> imgList = new ArrayList<>();
            String strImgs[];
            // Same group selection as tabListener. A null or empty array yields one blank
            // Images(0), so the banner still has a page.
            if (groupImgIndex == 0)
                strImgs = companyData.company.getFactoryimagewhole();
            else if (groupImgIndex == 1)
                strImgs = companyData.company.getCanteenimagewhole();
            else if (groupImgIndex == 2)
                strImgs = companyData.company.getDormitoryimagewhole();
            else
                strImgs = companyData.company.getEntertainmentimagewhole();
            if (strImgs != null && strImgs.length > 0) {
                for (String str : strImgs) {
                    Images images = new Images(0);
                    images.imgUrl = str;
                    imgList.add(images);
                }
            } else
                imgList.add(new Images(0));
            BannerAdapter bannerAdapter = new BannerAdapter(section.getContext(), imgList);
            section.mCircleViewPager.setAdapter(bannerAdapter);
            section.indicator.redraw();
            section.indicator.requestLayout();
            section.mCircleViewPager.requestLayout();
        } else {
            // Any other custom type gets an empty view.
            itemView = new View(parent.getContext());
        }
        return new ViewHolder(itemView);
    }

    @Override
    protected QMUISectionDiffCallback<SectionHeader, SectionItem> createDiffCallback(
            List<QMUISection<SectionHeader, SectionItem>> oldSections,
            List<QMUISection<SectionHeader, SectionItem>> newSections) {
        // Only the before-section-list hook adds an index: one -1 entry ahead of all sections,
        // which becomes the company header. The other hooks add nothing.
        return new QMUISectionDiffCallback<SectionHeader, SectionItem>(oldSections, newSections) {
            @Override
            protected void onGenerateCustomIndexAfterItemList(IndexGenerationInfo indexGenerationInfo, QMUISection<SectionHeader, SectionItem> section, int sectionIndex) {

            }

            @Override
            protected void onGenerateCustomIndexAfterSectionList(IndexGenerationInfo indexGenerationInfo, List<QMUISection<SectionHeader, SectionItem>> sectionList) {

            }

            @Override
            protected void onGenerateCustomIndexBeforeItemList(IndexGenerationInfo indexGenerationInfo, QMUISection<SectionHeader, SectionItem> section, int sectionIndex) {

            }

            @Override
            protected void onGenerateCustomIndexBeforeSectionList(IndexGenerationInfo indexGenerationInfo, List<QMUISection<SectionHeader, SectionItem>> sectionList) {
                indexGenerationInfo.appendWholeListCustomIndex(ITEM_INDEX_LIST_HEADER);
            }

            @Override
            protected boolean areCustomContentsTheSame(QMUISection<SectionHeader, SectionItem> newSection, int newItemIndex,
                                                       QMUISection<SectionHeader, SectionItem> oldSection, int oldItemIndex) {
                // The custom header is always reported as unchanged, so diffs treat its contents
                // as the same.
                return true;
            }
        };
    }

    /**
     * Row view for one detail block: a title, a container that onBindSectionItem refills with
     * label/value rows, and an image used only by block 1.
     */
    private class SectionItemView extends FrameLayout {
        TextView titleView;
        LinearLayout rootView;
        private ImageView imgView;

        public SectionItemView(Context ctx) {
            super(ctx);
            addView(LayoutInflater.from(ctx).inflate(R.layout.company_section_item, null));
            titleView = findViewById(R.id.title);
            rootView = findViewById(R.id.root);
            imgView = findViewById(R.id.image);
        }
    }

    /**
     * Serves two layouts chosen by type. Type 0 builds the company header with banner, indicator
     * and four image-group tabs. Any other value builds the sticky header's three jump buttons and
     * adds them to the adapter's listLine.
     */
    private class SectionHeaderView extends FrameLayout {
        private FlowLayout flowLayout;
        private TextView rightView;
        AutoLoopViewPager mCircleViewPager;
        PagerIndicator indicator;
        private TextView textView;
        TextView[] views;

        public SectionHeaderView(Context ctx, int type) {
            super(ctx);
            // type 0: company header with images and tabs; otherwise the sticky section header buttons
            if (type == 0) {
                addView(LayoutInflater.from(ctx).inflate(R.layout.company_header, null));
                flowLayout = findViewById(R.id.flow);
                rightView = findViewById(R.id.title);
                mCircleViewPager = findViewById(R.id.circle_page);
                indicator = findViewById(R.id.pagerIndicator);
                indicator.setViewPager(mCircleViewPager);
                textView = findViewById(R.id.text);

                views = new TextView[4];
                views[0] = findViewById(R.id.text1);
                views[1] = findViewById(R.id.text2);
                views[2] = findViewById(R.id.text3);
                views[3] = findViewById(R.id.text4);

                // Each tab's tag is its index, which tabListener reads back as the image group
                // number.
                for (int i = 0; i < views.length; i++) {
                    views[i].setTag(i);
                    views[i].setOnClickListener(tabListener);
                }
            } else {
                addView(LayoutInflater.from(ctx).inflate(R.layout.company_section_header, null));

                LineTextView button1 = findViewById(R.id.button1);
                LineTextView button2 = findViewById(R.id.button2);
                LineTextView button3 = findViewById(R.id.button3);

                button1.setOnClickListener(moveListener);
                // Positions 0 to 2 equal the click values moveListener assigns, so highlighting
                // compares them directly.
                button1.setPos(0);
                button2.setPos(1);
                button3.setPos(2);
                button2.setOnClickListener(moveListener);
                button3.setOnClickListener(moveListener);

                listLine.add(button1);
                listLine.add(button2);
                listLine.add(button3);
            }
        }

        /**
         * Tab highlight inside the company header; it shadows the adapter's choose(int).
         */
        private void choose(int index) {
            for (int i = 0; i < views.length; i++) {
                if (index == i) {
                    views[i].setSelected(true);
                    views[i].setBackgroundResource(R.drawable.tab_vertical_choose);
                } else {
                    views[i].setSelected(false);
                    views[i].setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        /**
         * A tab tap stores the group in the adapter-wide groupImgIndex and rebuilds the banner
         * from that group's images, the same way header creation does. It then highlights the tab.
         */
        private View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupImgIndex = (int) view.getTag();
                ArrayList<Images> imgList = new ArrayList<>();
                String strImgs[];
                if (groupImgIndex == 0)
                    strImgs = companyData.company.getFactoryimagewhole();
                else if (groupImgIndex == 1)
                    strImgs = companyData.company.getCanteenimagewhole();
                else if (groupImgIndex == 2)
                    strImgs = companyData.company.getDormitoryimagewhole();
                else
                    strImgs = companyData.company.getEntertainmentimagewhole();
                if (strImgs != null && strImgs.length > 0) {
                    for (String str : strImgs) {
                        Images images = new Images(0);
                        images.imgUrl = str;
                        imgList.add(images);
                    }
                } else
                    imgList.add(new Images(0));
                BannerAdapter bannerAdapter = new BannerAdapter(getContext(), imgList);
                mCircleViewPager.setAdapter(bannerAdapter);
                indicator.redraw();
                indicator.requestLayout();
                mCircleViewPager.requestLayout();

                choose((int) view.getTag());
            }
        };

        /**
         * Maps each button to a click value and an item index in section 0: button1 gives 0 and 0,
         * button2 gives 1 and 2, any other gives 2 and 4. It stores click through setClick,
         * smooth-scrolls to the item, then highlights the matching buttons in every header and
         * records currentBtn.
         */
        private View.OnClickListener moveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index;
                // This local click shadows the adapter field, which changes only through setClick.
                int click;
                if (view.getId() == R.id.button1) {
                    index = 0;
                    click = 0;
                } else if (view.getId() == R.id.button2) {
                    index = 2;
                    click = 1;
                } else {
                    click = 2;
                    index = 4;
                }
                setClick(click);
                QMUISection<SectionHeader, SectionItem> headerItemQMUISection
                        = getSectionDirectly(0);
                // Nothing scrolls when section 0 or the item is absent, but the highlighting below
                // still runs.
                if (null != headerItemQMUISection) {
                    SectionItem sectionItem = headerItemQMUISection.getItemAt(index);
                    if (null != sectionItem) {
                        scrollToSectionItem(headerItemQMUISection, sectionItem, true);
                    }
                }

                for (int i = 0; i < listLine.size(); i++) {
                    LineTextView button = listLine.get(i);
                    if (click == button.getPos())
                        button.setChoose(true);
                    else
                        button.setChoose(false);
                }
                currentBtn = click;
            }
        };
    }
}
