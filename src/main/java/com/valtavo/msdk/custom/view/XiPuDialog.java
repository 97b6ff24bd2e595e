/*
 * Builds a styled two-button message dialog through a fluent Builder. The setters only store
 * values; create() inflates xp_layout_dialog, fills in the title and message, shows or hides each
 * button depending on whether it has text, paints one button white on xp_bg_tv_red, and wires the
 * buttons to the caller's listeners. Every id, layout, style and drawable is fetched by name
 * through SOCommonUtil, so the layout must contain views with exactly the names used here. The
 * button handlers never dismiss the dialog; each listener receives the dialog and decides for
 * itself.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;

/**
 * Adds only constructors to Dialog; all content and behaviour come from Builder.create().
 */
public class XiPuDialog extends Dialog {
    /**
     * Values for setButtonState; any other value leaves both buttons with their layout styling.
     */
    public static final int BTN_STATE_CONFIRM = 1;// 突出显示确定按钮
    public static final int BTN_STATE_CANCEL = 2;// 突出显示取消按钮

    public XiPuDialog(Context context, int theme) {
        super(context, theme);
    }

    public XiPuDialog(Context context) {
        super(context);
    }

    protected XiPuDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The anonymous click handlers read the listener fields at click time, so changing a listener
     * after create() changes what an existing dialog calls, as long as a listener was set when it
     * was built.
     */
    @SuppressLint("InflateParams")
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mConfirm;
        private String mCancel;
        /**
         * Defaults to the cancel button, so a dialog built without setButtonState shows cancel as
         * the emphasised one.
         */
        private int mBtnState = BTN_STATE_CANCEL;
        private boolean mCancelable = true;
        /**
         * The bare name resolves to DialogInterface.OnClickListener because Dialog implements
         * DialogInterface.
         */
        OnClickListener mPositiveButtonClickListener;
        OnClickListener mNegativeButtonClickListener;

        public Builder(Context context) {
            this.mContext = context;
            // Starts from the text SOCommonUtil.S gives for xp_dialog_tip, so the dialog shows
            // that title unless setTitle replaces it.
            mTitle = SOCommonUtil.S(context, "xp_dialog_tip");
        }

        /**
         * A null or empty title does not bring back the default; create() then leaves the layout's
         * own title text.
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setConfirm(String confirm) {
            mConfirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setPositiveButton(OnClickListener positiveButtonClickListener) {
            mPositiveButtonClickListener = positiveButtonClickListener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener negativeButtonClickListener) {
            mNegativeButtonClickListener = negativeButtonClickListener;
            return this;
        }

        /**
         * 设置突出显示的按钮
         *
         * @param state 可以设置值：<br/>
         *              BTN_STATE_CONFIRM：突出显示确定按钮<br/>
         *              BTN_STATE_CANCEL：突出显示取消按钮
         */
        public Builder setButtonState(int state) {
            mBtnState = state;
            return this;
        }

        public Builder setCancelable(boolean b) {
            mCancelable = b;
            return this;
        }

        /**
         * Builds a new dialog from the current settings on each call and does not show it; the
         * caller must call show().
         */
        public XiPuDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XiPuDialog dialog = new XiPuDialog(mContext,
                    SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog"),
                    null);
            // 设置标题
            if (null != mTitle && !"".equals(mTitle)) {
                TextView tv_title = layout
                        .findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_dialog_title"));
                tv_title.setText(mTitle);
            }
            // 设置内容
            if (null != mMessage && !"".equals(mMessage)) {
                // A null or empty message leaves the layout's own content text in place.
                TextView tv_content = layout
                        .findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_dialog_content"));
                tv_content.setText(mMessage);
            }
            //设置确定按钮
            final Button btn_confirm = layout
                    .findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
            if (null != mConfirm && !"".equals(mConfirm)) {
                btn_confirm.setText(mConfirm);
            } else {
                // GONE rather than INVISIBLE, so a button without text takes no space in the
                // layout.
                btn_confirm.setVisibility(View.GONE);
            }

            //设置取消按钮
            final Button btn_cancel = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
            if (null != mCancel && !"".equals(mCancel)) {
                btn_cancel.setText(mCancel);
            } else {
                btn_cancel.setVisibility(View.GONE);
            }
            //背景
            if (mBtnState == BTN_STATE_CONFIRM) {
                // The highlight is applied even to a hidden button: with the default state 2 and
                // no setCancel text, a GONE cancel button is styled and the visible confirm button
                // stays plain.
                btn_confirm.setTextColor(mContext.getResources().getColor(android.R.color.white));
                btn_confirm.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            } else if (mBtnState == BTN_STATE_CANCEL) {
                btn_cancel.setTextColor(mContext.getResources().getColor(android.R.color.white));
                btn_cancel.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }

            // set the confirm button
            if (mPositiveButtonClickListener != null) {
                layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the dialog and BUTTON_POSITIVE to the caller; the dialog
                                // stays open unless the listener dismisses it.
                                mPositiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            // set the cancel button
            if (mNegativeButtonClickListener != null) {
                layout.findViewById(SOCommonUtil.getRes4Id(mContext,
                        "xp_btn_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNegativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // With false, neither the back key nor a touch outside closes the dialog, so the
            // caller's listeners must dismiss it.
            dialog.setCancelable(mCancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
