/*
 * Builds a dialog that shows a remote image above up to two buttons, driven by a QuitModel that
 * supplies the image source and an optional link. The Builder setters only store text, listeners
 * and flags; create(quitModel) inflates xp_layout_dialog_image, loads the image with Glide, hides
 * buttons that have no text, highlights one button and attaches the callbacks. Tapping the image
 * opens the model's URL through an ACTION_VIEW intent. If an image listener was set, it replaces
 * that URL handler and receives BTN_STATE_IMAGE instead. Button handlers hand the dialog to the
 * caller and never dismiss it.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.model.QuitModel;

/**
 * Only constructors; the content is assembled by Builder.create(QuitModel).
 */
public class XiPuWithImageDialog extends Dialog {
    public static final int BTN_STATE_CONFIRM = 1;// 突出显示确定按钮
    public static final int BTN_STATE_CANCEL = 2;// 突出显示取消按钮
    /**
     * Not a highlight state: it is the which-value handed to the image listener, and passed to
     * setButtonState it highlights neither button.
     */
    public static final int BTN_STATE_IMAGE = 3;// 点击图片时回调的按钮值

    public XiPuWithImageDialog(Context context, int theme) {
        super(context, theme);
    }

    public XiPuWithImageDialog(Context context) {
        super(context);
    }

    protected XiPuWithImageDialog(Context context, boolean cancelable,
                                  OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Has no title or message setters; the model goes to create() rather than to a setter.
     */
    @SuppressLint("InflateParams")
    public static class Builder {
        Context mContext;
        /**
         * Set by create() and read again when the image is tapped, so a later create() on the same
         * builder changes the URL that an earlier dialog opens.
         */
        QuitModel mQuitModel;
        private String mConfirm;
        private String mCancel;
        /**
         * Defaults to highlighting the cancel button.
         */
        private int mBtnState = BTN_STATE_CANCEL;
        private boolean mCancelable = true;
        OnClickListener mPositiveButtonClickListener;
        OnClickListener mNegativeButtonClickListener;
        /**
         * When set, overrides the URL-opening handler on the image, because a View keeps only its
         * last OnClickListener.
         */
        OnClickListener mImageClickListener;

        public Builder(Context context) {
            this.mContext = context;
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

        public Builder setImageButton(OnClickListener imageClickListener) {
            this.mImageClickListener = imageClickListener;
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
         * Each call builds a fresh dialog and returns it unshown; a null quitModel leaves the
         * image view as the layout defines it, with no URL handler.
         */
        public XiPuWithImageDialog create(QuitModel quitModel) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XiPuWithImageDialog dialog = new XiPuWithImageDialog(mContext,
                    SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_image"),
                    null);
            // 设置图片
            mQuitModel = quitModel;
            if (mQuitModel != null) {
                RoundedImageView rivImage = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                // Glide loads the image asynchronously, so it may appear after the dialog is
                // shown.
                Glide.with(mContext).load(mQuitModel.getImage()).into(rivImage);
                rivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty URL makes the tap do nothing; for example, a model with
                        // only an image gives a picture that leads nowhere.
                        if (!TextUtils.isEmpty(mQuitModel.getUrl())) {
                            Uri uri = Uri.parse(mQuitModel.getUrl());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            //设置确定按钮
            final Button btn_confirm = layout
                    .findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
            // A missing confirm text removes the button with GONE, so it takes no space.
            if (null != mConfirm && !"".equals(mConfirm)) {
                btn_confirm.setText(mConfirm);
            } else {
                btn_confirm.setVisibility(View.GONE);
            }

            //设置退出按钮
            final Button btn_cancel = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
            if (null != mCancel && !"".equals(mCancel)) {
                btn_cancel.setText(mCancel);
            } else {
                btn_cancel.setVisibility(View.GONE);
            }
            //背景
            if (mBtnState == BTN_STATE_CONFIRM) {
                // The highlight applies whether or not the button is visible; state 3, or any
                // value other than 1 and 2, styles neither button.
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
                                // The dialog stays open; the caller's listener gets the dialog and
                                // BUTTON_POSITIVE and must dismiss it itself.
                                mPositiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            // set the cancel button
            if (mNegativeButtonClickListener != null) {
                layout.findViewById(SOCommonUtil.getRes4Id(mContext,
                        "xp_btn_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNegativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            //点击img
            if (mImageClickListener != null) {
                layout.findViewById(SOCommonUtil.getRes4Id(mContext,
                        "xp_dialog_image")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the tap as 3, which differs from the platform's BUTTON_POSITIVE
                        // and BUTTON_NEGATIVE values, so one shared listener can tell the image
                        // from the buttons.
                        mImageClickListener.onClick(dialog, BTN_STATE_IMAGE);
                    }
                });
            }
            // With false, the back key and outside touches cannot close the dialog, so the
            // caller's listeners must dismiss it.
            dialog.setCancelable(mCancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
