/*
 * Vertical notice ticker built on ViewFlipper: each entry of an ordered text-to-listener map
 * becomes one TextView, and the flipper cycles through them using the loaded in and out
 * animations. Styling comes from XML attributes read once at construction, after which init()
 * applies the flip interval and animations. A single long notice is split into width-sized chunks
 * only after layout, because the split needs the measured width. start() then rebuilds the child
 * views from the map.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.string.SOStringUtil;

import java.util.LinkedHashMap;

public class MarqueeView extends ViewFlipper {
    /**
     * Insertion order is the display order. Equal strings share one key, so a repeated chunk
     * appears once and keeps the last listener put for it.
     */
    private LinkedHashMap<String, View.OnClickListener> notices;

    /**
     * True only when the layout XML supplied mvAnimDuration; otherwise the animation resources
     * keep their own durations.
     */
    private boolean isSetAnimDuration = false;

    private int mInterval = 2000; //每次向上滚动的时间间隔

    private int mAnimDuration = 500; //动画的执行时间
    private float mTextSize = 13; //跑马灯的字体大小
    /**
     * 0 is a fully transparent ARGB value, so text stays invisible unless mvTextColor or
     * setTextColor supplies a color before the views are created.
     */
    private int mTextColor = 0; //跑马灯的字体颜色
    private Context mContext;

    public MarqueeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    private void init() {
        //设置默认值
        if (notices == null){
            notices = new LinkedHashMap<>();
        }
        setFlipInterval(mInterval);//设置每次滚动的间隔时间
        Animation animIn;
        //设置向上进入的动画效果
        animIn = AnimationUtils.loadAnimation(mContext, SOCommonUtil.getRes4Anim(mContext,"anim_marquee_in"));
        if (isSetAnimDuration) {
            animIn.setDuration(mAnimDuration);
        }
        setInAnimation(animIn);
        //设置向上推出的动画效果
        Animation animOut;
        animOut = AnimationUtils.loadAnimation(mContext, SOCommonUtil.getRes4Anim(mContext,"anim_marquee_out"));
        if (isSetAnimDuration) {
            animOut.setDuration(mAnimDuration);
        }
        setOutAnimation(animOut);
    }

    /**
     * 获取配置参数
     *
     * @param attrs
     * @param defStyleAttr
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        //获取配置参数
        final TypedArray a = mContext.obtainStyledAttributes(attrs, SOCommonUtil.getRes4StyleableArray(mContext,"MarqueeViewStyle"), defStyleAttr, 0);
        //滚动的间隔时间
        mInterval = a.getInteger(SOCommonUtil.getRes4StyleableArrayIndex(mContext,"MarqueeViewStyle_mvInterval"), mInterval);
        //判断用户是否设置了自定义的动画执行时间，如果设置了，那么使用自定义的时间
        if (a.hasValue(SOCommonUtil.getRes4StyleableArrayIndex(mContext,"MarqueeViewStyle_mvAnimDuration"))) {
            isSetAnimDuration = true;
        }
        mAnimDuration = a.getInteger(SOCommonUtil.getRes4StyleableArrayIndex(mContext,"MarqueeViewStyle_mvAnimDuration"), mAnimDuration);
        //获取字体大小的自定义参数
        if (a.hasValue(SOCommonUtil.getRes4StyleableArrayIndex(mContext,"MarqueeViewStyle_mvTextSize"))) {
            // getDimension returns pixels; the value is truncated to int and then passed through
            // px2sp before being stored.
            mTextSize = (int) a.getDimension(SOCommonUtil.getRes4StyleableArrayIndex(mContext,"MarqueeViewStyle_mvTextSize"), mTextSize);
            mTextSize = SODensityUtil.px2sp(mContext, mTextSize);
        }
        //获取字体颜色的自定义参数
        mTextColor = a.getColor(SOCommonUtil.getRes4StyleableArrayIndex(mContext,"MarqueeViewStyle_mvTextColor"), mTextColor);
        //回收类型参数
        a.recycle();
        //初始化动画
        init();
    }

    public void startWithText(final String notice) {
        startWithTextListener(notice,null);
    }

    /**
     * 使用系统默认的展示动画,开始滚动
     */
    public void startWithTextListener(final String notice, final OnClickListener click) {
        //检测公告内容是否为空，如果为空那么直接返回，不进行动画的加载
        if (TextUtils.isEmpty(notice)) return;
        //检测视图的绘制，当MarqueeView加载完成之后，开始绘制
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the split runs exactly once, at the first
                // layout pass, when getWidth() is no longer 0.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                startWithFixedWidth(notice, getWidth(),click);
            }
        });
    }

    /**
     * 使用系统默认的展示动画,开始滚动
     */
    public void startWithList(LinkedHashMap<String, OnClickListener> notices) {
        setNotices(notices);
        start();
    }

    /**
     * 将要展示的内容拆分到不同的行中,开始滚动
     */
    private void startWithFixedWidth(String notice, int width, final OnClickListener click) {
        //根据 1个中文字符 == 2个英文字符 测量机制，将String拆分到不同的行
        int chineseCount = SOStringUtil.getChineseCount(notice);
        // Weighted length: each Chinese character counts as 1 and the other characters count as
        // half each, rounded up. With chineseCount 1 and length 4, sum = 1 + 3/2 + 3%2 = 3.
        int sum = chineseCount + (notice.length() - chineseCount) / 2 + (notice.length() - chineseCount) % 2;
        // Characters per line are the width after px2dip divided by the text size: 260 / 13 gives
        // 20. A view narrower than one character still takes one per line.
        int line = Math.max(1, (int) (SODensityUtil.px2dip(mContext, width) / mTextSize));
        // A view that is still 0 wide after layout aborts with a RuntimeException.
        if (SODensityUtil.px2dip(mContext, width) == 0)
            throw new RuntimeException("Please set MarqueeView width !");
        //如果测量的字符数大于行所能显示的字符数，那么进行字符换行，否则不换行
        if (sum > line) {
            for (int i = 0, n = (notice.length() % line == 0 ? notice.length() / line : notice.length() / line + 1); i < n; i++) {
                // Chunks are added to the existing map, so earlier notices stay and every chunk
                // shares the same listener.
                notices.put(notice.substring(i * line, (i + 1) * line > notice.length() ? notice.length() : (i + 1) * line),click);
            }
        } else {
            notices.put(notice,click);
        }
        //进行滚动展示
        start();
    }

    public boolean start() {
        //检测数据源，如果数据源不存在，那么停止
        if (notices == null || notices.size() == 0) return false;

        //先清除旧的公告
        removeAllViews();

        //添加新的公告
        for (String key : notices.keySet()) {
            addView(createTextView(key,notices.get(key)));
        }

        //开始滚动
        if (notices.size() > 1) startFlipping();
        return true;
    }

    /**
     * 使用字符串生成TextView
     *
     * @param item
     * @return
     */
    private TextView createTextView(String item, OnClickListener click) {
        TextView tv = new TextView(mContext);

        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); //此处相当于给TextView添加了 android:gravity="center|left" 属性值
        tv.setText(item);
        tv.setTextColor(mTextColor);
        tv.setTextSize(mTextSize);

        // A null listener leaves the TextView without a click handler.
        if (click != null){
            tv.setOnClickListener(click);
        }

        return tv;
    }

    /**
     * 获取所有的公告内容
     *
     * @return LinkedHashMap<String, OnClickListener>
     */
    public LinkedHashMap<String, OnClickListener> getNotices() {
        // Returns the live map, so a caller's changes show up on the next start().
        return notices;
    }

    /**
     * 设置所有的公告
     *
     * @param notices：LinkedHashMap<String, OnClickListener>
     */
    public void setNotices(LinkedHashMap<String, OnClickListener> notices) {
        // Replaces the map by reference; the views change only when start() runs.
        this.notices = notices;
    }

    /**
     * 自定义单个公告的展示时间
     *
     * @param interval：时间毫秒值
     */
    public void setInterval(int interval) {
        // Takes effect immediately through setFlipInterval, even while flipping.
        mInterval = interval;
        setFlipInterval(mInterval);
    }

    public void setAnimDuration(int animDuration) {
        // Only stored; the animations were already configured in init() during construction.
        mAnimDuration = animDuration;
    }

    public void setTextSize(float textSize) {
        // Used by the next width split and by TextViews created in later start() calls; existing
        // views keep their size.
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        // Affects only TextViews created by later start() calls.
        mTextColor = textColor;
    }
}
