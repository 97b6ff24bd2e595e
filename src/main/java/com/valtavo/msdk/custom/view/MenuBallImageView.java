/*
 * Draggable floating ball meant to sit inside a RelativeLayout whose own parent spans the visible
 * area. The position constant picks one of six start spots, which become top-left margins.
 * onTouchEvent turns a short press into a popup menu, and a drag into margin updates clamped to
 * the container that snap to the nearer side edge on release. A handler message, scheduled 5
 * seconds after creation, after a drag or after the menu closes, pushes the ball half off its
 * edge; a new press cancels it. Dragging into the center square hides the parent layout once, and
 * OnBallMoveListener is told when to show or hide tips.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 浮窗类
 * 1.提供多种位置配置，必须在6个位置中，4个角落或者2个中心
 * 2.点击弹出自定义菜单窗口
 * 3.提供移动回调监听
 */
public class MenuBallImageView extends ImageView {

    /**
     * Position codes accepted by the constructor; any other value makes initCoordinate throw a
     * RuntimeException.
     */
    public static final int LEFT_TOP = 100;
    public static final int LEFT_CENTER = 101;
    public static final int LEFT_BOTTOM = 102;

    public static final int RIGHT_TOP = 103;
    public static final int RIGHT_CENTER = 104;
    public static final int RIGHT_BOTTOM = 105;
    private static final String TAG = MenuBallImageView.class.getName();


    // 球的控件大小（px）
    private int mBallsize = 0;
    /**
     * The ball's position is its margins from the container's top-left corner. mMarginRight is set
     * only for right-side placements and for the half-hidden state.
     */
    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private int mMarginRight = 0;

    /**
     * Margins captured at ACTION_DOWN. Each move adds the finger's total offset from the press
     * point to them.
     */
    private int mLastMarginLeft = 0;
    private int mLastMarginTop = 0;

    private boolean mIsScreenLandscape;//当前的屏幕状态，是否为手机横屏状态

    /**
     * Non-null exactly while the menu popup is open. showBallMenu refuses to open a second one,
     * and the dismiss listener clears it.
     */
    public PopupWindow popupWindow = null;
    /**
     * Start from the display metrics, but are replaced by the container's size on each press and
     * each edge snap.
     */
    private int mScreenWidth;//屏幕宽度
    private int mScreenHeight;
    private int mVirtualBarHeight;//虚拟导航键的高度

    // 按下时和最后一次触摸的坐标
    private int mFirstX;
    private int mFirstY;
    private int mLastX;
    private int mLastY;

    private LinearLayout mMenuLayout;
    /**
     * Fallback menu width, used when the menu layout has not been measured yet.
     */
    protected int mMenuLayoutWidth;
    private Paint mPaint;//画笔
    private float mRadius = 12;//半径

    private float pointX = mRadius;

    private float pointY = mRadius;

    private int mBadgeCount = 0; //小红点数量，大于0时显示

    /**
     * Cleared after the first goodbye, so the toast, vibration and hiding happen only once per
     * instance.
     */
    private boolean isSay = true; //是否告别一次
    private DisplayMetrics metrics;

    private Context mContext;
    private OnBallMoveListener mOnballMoveListener;

    /**
     * Message 0 is the idle move. A ball left of center gets left margin -ballsize/2; otherwise it
     * gets left margin width - ballsize/2 and right margin -ballsize/2, so half of it hangs past
     * that edge. A 126 px ball in a 1080 px container gives -63 or 1017. The Handler is built
     * without a Looper argument, so it runs on the constructing thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler ghostViewHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MenuBallImageView.this.getLayoutParams();
                if (mMarginLeft <= mScreenWidth / 2) {
                    mMarginLeft = 0 - mBallsize / 2;
                } else {
                    mMarginLeft = mScreenWidth - mBallsize / 2;
                    mMarginRight = 0 - mBallsize / 2;
                }
                layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                setLayoutParams(layoutParams);
                // Restores the normal drawable, since a press switched it to the pressed one.
                setBackgroundResource(SOCommonUtil.getRes4Dra(MenuBallImageView.this.mContext, "xp_bubble_normal"));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * position must be one of the six constants. The listener may be null, because every call on
     * it is null-checked.
     */
    public MenuBallImageView(Context context, int position, OnBallMoveListener mOnBallMoveListener) {
        super(context);
        initView(context, position);
        mOnballMoveListener = mOnBallMoveListener;
    }

    /**
     * 初始化数据
     *
     * @param context
     */
    private void initView(Context context, int position) {
        mContext = context;

        mPaint = new Paint();

        // 42 dp in pixels; also the width and height of the layout params.
        mBallsize = SODensityUtil.dip2px(mContext, 42);

        //获取屏幕数据
        obtainScreenValue();

        // Must follow obtainScreenValue, because the coordinates are computed from the screen size
        // it fills in.
        initCoordinate(position);
        setLocation();

        setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_normal"));
        // The first idle move comes after 5 seconds unless a press cancels it.
        ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * 设置显示坐标
     */
    private void setLocation() {
        // Aligning to the parent's top-left corner makes the left and top margins act as absolute
        // x and y offsets.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBallsize, mBallsize);
        // 添加规则
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(params);
    }

    /**
     * 获取屏幕数据
     */
    private void obtainScreenValue() {
        mIsScreenLandscape = SODensityUtil.isScreenLandscape(mContext);
        mVirtualBarHeight = SODensityUtil.getVirtualBarHeigh(mContext);

        // Metrics are read only while a dimension is still 0; later calls keep sizes taken from
        // the container.
        if (mScreenHeight == 0 || mScreenWidth == 0) {
            //重新获取长宽
            metrics = mContext.getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        }
    }

    /**
     * 手动插入坐标
     */
    private void initCoordinate(int position) {
        // Example for RIGHT_CENTER on a 1080x1920 screen with a 126 px ball: top = 960 - 63 = 897
        // and left = 1080 - 126 = 954.
        switch (position) {
            case LEFT_TOP://左上角
                mMarginTop = 0;
                mMarginLeft = 0;
                break;
            case LEFT_CENTER://左中
                mMarginLeft = 0;
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                break;
            case LEFT_BOTTOM://左下角
                mMarginLeft = 0;
                mMarginTop = mScreenHeight - mBallsize;
                break;
            case RIGHT_TOP://右上角
                mMarginTop = 0;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            case RIGHT_CENTER://右中
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            case RIGHT_BOTTOM://右下角
                mMarginTop = mScreenHeight - mBallsize;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            default:
                throw new RuntimeException("Params Error in position");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                // Cancels a pending idle move so the ball does not jump while pressed or dragged.
                ghostViewHandler.removeMessages(0);
                // The container size is refreshed from the grandparent, so the clamps below match
                // the area actually shown.
                RelativeLayout logoLayout = (RelativeLayout) getParent();
                if (logoLayout != null) {
                    ViewGroup container = (ViewGroup) logoLayout.getParent();
                    mScreenWidth = container.getWidth();
                    mScreenHeight = container.getHeight();
                }

                setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
                // Snapshot of the finger position and margins; ACTION_MOVE measures everything
                // relative to this point.
                mFirstX = (int) event.getRawX();
                mFirstY = (int) event.getRawY();
                mLastMarginLeft = mMarginLeft;
                mLastMarginTop = mMarginTop;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - mFirstX;
                int dy = (int) event.getRawY() - mFirstY;

                // Uses the total offset from the press point, not a per-event delta: a start
                // margin of 100 and a 50 px move right give 150.
                mMarginLeft = mLastMarginLeft + dx;
                mMarginTop = mLastMarginTop + dy;

                //限制在屏幕边界内
                if (mMarginLeft <= 0) {
                    mMarginLeft = 0;//到达左侧终点
                } else if (mMarginLeft + mBallsize >= mScreenWidth) {
                    // The clamps keep the whole ball inside the container: left stays between 0
                    // and width - ballsize, and top between 0 and height - ballsize.
                    mMarginLeft = mScreenWidth - mBallsize;
                }

                if (mMarginTop <= 0) {
                    mMarginTop = 0;//到达顶部终点
                } else if (mMarginTop + mBallsize >= mScreenHeight) {
                    mMarginTop = mScreenHeight - mBallsize;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MenuBallImageView.this.getLayoutParams();
                layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                MenuBallImageView.this.setLayoutParams(layoutParams);

                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                //如果手指在屏幕中心点40dp单位正方形内，那么告别并隐藏浮窗
                int fw = SODensityUtil.dip2px(mContext, 40);

                // A square of 80 dp sides centered on the container's midpoint; fw is half its
                // side.
                int maxX = mScreenWidth / 2 + fw;
                int minX = mScreenWidth / 2 - fw;

                int maxY = mScreenHeight / 2 + fw;
                int minY = mScreenHeight / 2 - fw;

                // The bounds are strict, so a finger exactly on the square's edge does not trigger
                // the goodbye.
                if (mLastX > minX && mLastX < maxX && mLastY > minY && mLastY < maxY) {
                    sayGoodbye();
                }

                //手指移动超过一定距离后，显示提示
                //要求：如果手指移动的距离不大于8像素，那么不进行判断
                if (Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8) {
                    // Fires on every move event in which both axes have moved more than 8 px, so
                    // showTips can be called many times per drag.
                    if (mOnballMoveListener != null)
                        mOnballMoveListener.showTips();
                }
                break;
            case MotionEvent.ACTION_UP://松开
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                //当偏移量小于8的时候，我们认为此时是进入了点击事件
                if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
                    // A tap needs both axes under 8 px. A movement of exactly 8 px on either axis
                    // counts as a drag here.
                    showBallMenu();
                } else {//进行移动
                    // After a drag the idle timer restarts and the ball snaps to the nearer side
                    // edge.
                    ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
                    autoEdge();
                }
                // hideTips is sent on every release, whether tap or drag.
                if (mOnballMoveListener != null)
                    mOnballMoveListener.hideTips();

                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /**
     * Hides the parent RelativeLayout, not just the ball, and drops its focus, after showing a
     * toast and vibrating for one second.
     */
    private void sayGoodbye() {
        if (isSay) {
            Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            RelativeLayout parent = (RelativeLayout) getParent();
            parent.setVisibility(View.GONE);
            parent.clearFocus();
            parent.setFocusable(false);
            isSay = false;
        }
    }

    /**
     * 切换到边缘
     */
    public void autoEdge() {
        ViewGroup activityRoot = (ViewGroup) ((RelativeLayout) getParent()).getParent();
        //处理异常情况
        if (activityRoot == null) {
            return;
        }

        // Re-read because the container can differ from the display size captured at creation.
        mScreenWidth = activityRoot.getWidth();
        mScreenHeight = activityRoot.getHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MenuBallImageView.this.getLayoutParams();
        if (mMarginLeft <= mScreenWidth / 2) {
            mMarginLeft = 0;
        } else {
            mMarginLeft = mScreenWidth - mBallsize;
        }
        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        MenuBallImageView.this.setLayoutParams(layoutParams);
    }

    /**
     * 显示浮窗菜单
     */
    @SuppressLint("NewApi")
    private void showBallMenu() {
        //处理异常情况
        if (mMenuLayout == null)
            return;

        // Only one menu at a time; the dismiss listener resets popupWindow so the next tap can
        // open it again.
        if (popupWindow != null)
            return;

        // The ball is hidden while the menu shows and made visible again on dismiss.
        setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MenuBallImageView.this.getLayoutParams();
        if (mMarginLeft <= mScreenWidth / 2) {
            mMarginLeft = 0;
        } else {
            mMarginLeft = mScreenWidth - mBallsize;
            mMarginRight = 0;
        }
        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        MenuBallImageView.this.setLayoutParams(layoutParams);

        // Focusable popup sized to its content, with mMenuLayout as its content view.
        popupWindow = new PopupWindow(mMenuLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        //显示窗口
        int[] location = new int[2];
        MenuBallImageView.this.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标

        SOLogUtil.e(TAG, "" + location[0] + "," + location[1], ParamUtil.isDebug);
        SOLogUtil.e(TAG, "" + mMenuLayoutWidth + "," + MenuBallImageView.this.getWidth(), ParamUtil.isDebug);

        // getWidth is 0 until the menu has been laid out, for example before its first show, so
        // the width passed to setMenuLayout is used then.
        int w = mMenuLayout.getWidth();
        if (mMenuLayout.getWidth() == 0) {
            w = mMenuLayoutWidth;
        }

        SOLogUtil.e(TAG, "" + w + "," + MenuBallImageView.this.getWidth(), ParamUtil.isDebug);

        // setBackground exists only from API 16; older releases take setBackgroundDrawable.
        // mutate gives each drawable its own state, so changing it does not affect other users of
        // the same resource.
        Drawable leftBg = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left")).mutate();
        Drawable rightBg = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right")).mutate();

        // Left half: the menu opens at the ball's screen position with the left-side background.
        if (mMarginLeft <= mScreenWidth / 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mMenuLayout.setBackgroundDrawable(leftBg);
            } else {
                mMenuLayout.setBackground(leftBg);
            }
            // The popup gets a transparent background, so only the menu's own background is
            // visible.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

            popupWindow.showAtLocation(MenuBallImageView.this, Gravity.NO_GRAVITY, location[0], location[1]);
        } else {
            // Right half: x is the container width minus the menu width, e.g. 1080 - 600 = 480, so
            // the menu's right edge meets the container's right edge.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mMenuLayout.setBackgroundDrawable(rightBg);
            } else {
                mMenuLayout.setBackground(rightBg);
            }
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

            //菜单右边贴齐屏幕右边缘
            popupWindow.showAtLocation(MenuBallImageView.this, Gravity.NO_GRAVITY, mScreenWidth - w, location[1]);
        }

        setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                MenuBallImageView.this.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
                // Clearing the reference re-enables showBallMenu; the idle timer then restarts and
                // the ball reappears.
                popupWindow = null;
                ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
                MenuBallImageView.this.setVisibility(VISIBLE);
            }
        });
    }


    /**
     * 设置菜单控件
     *
     * @param menuLayout
     * @param menuLayoutWidth
     */
    public void setMenuLayout(LinearLayout menuLayout, int menuLayoutWidth) {
        mMenuLayout = menuLayout;
        mMenuLayoutWidth = menuLayoutWidth;

        // A click on the menu area that no child handles closes the popup.
        mMenuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Same dot as the badge radio button: radius 12, inset 5 px from the top-right corner, and
        // drawn transparent when the count is 0 or less.
        if (mBadgeCount > 0) {
            mPaint.setColor(Color.RED);
        } else {
            mPaint.setColor(Color.TRANSPARENT);
        }
        mPaint.setAntiAlias(true);    // 消除锯齿
        canvas.drawCircle(getWidth() - mRadius - 5, pointY + 5, mRadius, mPaint);
        invalidate();
    }

    /**
     * Only the count is stored; onDraw shows the dot while it is above 0.
     */
    public void isShowBadge(int badgeCount) {
        mBadgeCount = badgeCount;
    }

    /**
     * 球移动监听器，移动时控制提示界面的显示
     *
     */
    public interface OnBallMoveListener {
        /**
         * Called on every release of the ball.
         */
        void hideTips();

        /**
         * Called during a drag once both axes are past 8 px.
         */
        void showTips();
    }
}
