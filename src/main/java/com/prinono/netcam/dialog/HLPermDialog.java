/*
 * Presents a consent dialog that neither the back key nor an outside touch can close, only its
 * accept or reject button. onCreate sizes the window and calls initView, which builds the message
 * from five string resources, two of them clickable spans that open WebViewActivity on a policy
 * page. onClick reports 1 for accept or 2 for reject to the optional Delegate and then dismisses.
 * The context must be an Activity, as its window manager is read for the width.
 */
package com.prinono.netcam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.config.OEMConf;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;

public class HLPermDialog extends Dialog implements View.OnClickListener {

    private Context mCtx;

    public HLPermDialog(Context context) {
        super(context, R.style.dialog);
        mCtx = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it cannot close the dialog; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_perm);
        Display display = ((Activity) mCtx).getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is the display width minus 200 pixels, e.g. 880 on a 1080-pixel-wide display,
        // leaving a margin around the centred window.
        attributes.width = display.getWidth() - 200;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
        // Together with the back-key override, this leaves the two buttons as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        findViewById(R.id.tvOk).setOnClickListener(this);
        findViewById(R.id.tvReject).setOnClickListener(this);
        TextView tvPermMsgOne = (TextView) findViewById(R.id.tvMsg);
        // Pieces are appended in the order tips2, tips3, tips4, tips5, tips6, so the order of
        // these append calls is the reading order of the message.
        tvPermMsgOne.append(new SpannableString(mCtx.getString(R.string.login_tips2)));

        SpannableString tips3 = new SpannableString(mCtx.getString(R.string.login_tips3));
        // The span covers the whole of tips3, from 0 to its length, so a tap anywhere on that
        // piece opens WebViewActivity with the URL from HtmlUrlGetter.getUserPrivacy() under the
        // TERM_OF_USE title.
        tips3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mCtx, WebViewActivity.class);
                intent.putExtra("load_from_cache", true);
                intent.putExtra("web_url", HtmlUrlGetter.getUserPrivacy());
                intent.putExtra("page_title", mCtx.getString(R.string.TERM_OF_USE));
                mCtx.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The base call keeps ClickableSpan's default link styling such as the underline,
                // and the colour is then replaced with download_stop.
                ds.setColor(mCtx.getResources().getColor(R.color.download_stop));
            }
        }, 0, tips3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPermMsgOne.append(tips3);

        tvPermMsgOne.append(new SpannableString(mCtx.getString(R.string.login_tips4)));

        SpannableString tips5 = new SpannableString(mCtx.getString(R.string.login_tips5));
        // Works like the tips3 span but opens the URL from OEMConf.showPrivacyUrl() under the
        // Privacy_Policy title.
        tips5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mCtx, WebViewActivity.class);
                intent.putExtra("load_from_cache", true);
                intent.putExtra("web_url", OEMConf.showPrivacyUrl());
                intent.putExtra("page_title", mCtx.getString(R.string.Privacy_Policy));
                mCtx.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mCtx.getResources().getColor(R.color.download_stop));
            }
        }, 0, tips5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPermMsgOne.append(tips5);
        tvPermMsgOne.append(new SpannableString(mCtx.getString(R.string.login_tips6)));
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, so
        // neither link would respond.
        tvPermMsgOne.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                if (delegate != null) {
                    delegate.alertResult(1);
                }
                break;
            case R.id.tvReject:
                if (delegate != null) {
                    delegate.alertResult(2);
                }
                break;
        }
        // Dismisses after either button, whether or not a delegate is set.
        dismiss();
    }

    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Result values are 1 for tvOk and 2 for tvReject.
     */
    public interface Delegate {

        void alertResult(int result);
    }


}
