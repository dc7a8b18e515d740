/*
 * Dialog that shows the privacy prompt with OK and cancel buttons. It turns the two agreement
 * names inside its text into tappable links that open ActWebView on the matching URL. init builds
 * the layout and spans during onCreate and sizes the window to the screen width minus 40dp. On OK
 * the confirm listener runs before dismiss. On cancel the dialog is dismissed first and the cancel
 * listener runs afterwards.
 */
package com.wellarex.job.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.act.ActWebView;
import com.wellarex.job.util.SizeUtil;

public class GlobalPrivacyDialog extends Dialog implements View.OnClickListener {


    /**
     * Both listeners may be null, in which case the buttons only dismiss; they are read at click
     * time, so they can be set before or after show.
     */
    private OnConfirmListener onConfirmListener;
    private OnMyCancelListener onCancelListener;

    public GlobalPrivacyDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        View contentView = View.inflate(getContext(), R.layout.dialog_privacy, null);

        Button okBtn = contentView.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);


        // The prompt text lives in this TextView, and its two agreement names become links.
        TextView textView8 = contentView.findViewById(R.id.tv_text8_1);

        String text8 = getContext().getString(R.string.privacy_line_8);
        String fwxy = getContext().getString(R.string.protocal_name_1);
        String yszc = getContext().getString(R.string.protocal_name_2);

        // lastIndexOf finds the final occurrence of each name, and both names must appear in
        // text8, because a -1 index makes setSpan throw. For example, with text8 "Read A and B"
        // and fwxy "A", fwxyLoc is 5 and the span covers [5, 6).
        int fwxyLoc = text8.lastIndexOf(fwxy);
        int yszcLoc = text8.lastIndexOf(yszc);

        SpannableString styledText = new SpannableString(text8);

        // Each ClickableSpan keeps the default link colour from super.updateDrawState but turns
        // off the underline.
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                startUserProtocal();
            }
        }, fwxyLoc, fwxyLoc + fwxy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        styledText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                startPrivacyProtocal();
            }
        }, yszcLoc, yszcLoc + yszc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        textView8.setText(styledText);
        // Without LinkMovementMethod the spans are drawn but never receive taps, so neither
        // agreement page could be opened.
        textView8.setMovementMethod(LinkMovementMethod.getInstance());

        setContentView(contentView);
        //对话框宽度为屏幕宽度减去40dp
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            int screenWidth = SizeUtil.getScreenWidth();
            float marginPx = SizeUtil.dip2px(getContext(), 40);

            // The cast drops any fraction. For example, if dip2px returns 120 for 40dp, a screen
            // 1080px wide gives a dialog 960px wide.
            lp.width = (int) (screenWidth - marginPx);

            dialogWindow.setAttributes(lp);
            // A null background removes the window's default frame, so only the layout's own
            // background shows.
            dialogWindow.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The confirm listener runs while the dialog is still showing, and dismiss follows.
            case R.id.btn_ok:
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                // Here dismiss comes first, so the cancel listener runs after the dialog has begun
                // closing.
                dismiss();
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Public, so it can be called outside the link span too; it opens the service agreement URL in
     * ActWebView with allowResetTitle set to true.
     */
    public void startUserProtocal() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActWebView.class);
        intent.putExtra("url", getContext().getString(R.string.url_ruanjianxieyi));
        intent.putExtra("allowResetTitle", true);
        this.getContext().startActivity(intent);
    }

    /**
     * Same as startUserProtocal, but it loads the privacy policy URL.
     */
    public void startPrivacyProtocal() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActWebView.class);
        intent.putExtra("url", getContext().getString(R.string.url_privacy));
        intent.putExtra("allowResetTitle", true);
        this.getContext().startActivity(intent);
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * This overload takes OnMyCancelListener instead of Dialog's own listener type. It fires only
     * from the cancel button and not when the dialog is cancelled another way, such as by the back
     * key.
     */
    public void setOnCancelListener(OnMyCancelListener onMyCancelListener) {
        this.onCancelListener = onMyCancelListener;
    }
}
