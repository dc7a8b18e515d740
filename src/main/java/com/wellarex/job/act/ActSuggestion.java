/*
 * Collects feedback text. A submit tap that passes the empty and in-progress checks shows a
 * progress dialog, and after 1000 ms on the handler it replaces that with a confirmation dialog
 * whose button closes the screen. The text is read only to check that it is not empty.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.ToastUtils;

import java.lang.ref.WeakReference;

public class ActSuggestion extends Activity {
    EditText etSuggestion;
    Button btnSubmit;
    MyHandler handler;
    /**
     * This flag is set on the first valid submit and is not cleared anywhere here, so every later
     * tap returns early until the screen finishes.
     */
    boolean isRequesting = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_suggestion);
        
        handler = new MyHandler(this);
        TextView tvMenuTitle = findViewById(R.id.menu_title);
        tvMenuTitle.setText(R.string.suggestion);
        
        etSuggestion = findViewById(R.id.et_suggestion);
        btnSubmit = findViewById(R.id.submit);
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sug = etSuggestion.getText().toString();
                // Empty input shows a toast and returns before the flag is set, so the user can
                // correct the text and submit again.
                if (TextUtils.isEmpty(sug)){
                    ToastUtils.showToast(ActSuggestion.this, R.string.empty_suggestion);
                    return;
                }
                if (isRequesting){
                    return;
                }
                isRequesting = true;
                ProgressUtils.showProgress(ActSuggestion.this, R.string.progress_title, R.string.progress_dealing);
                // The 1000 ms delay runs through the handler. The progress dialog stays up until
                // the runnable hides it and shows the confirmation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressUtils.hideProgress();
                        DialogUtils.showDialogOneButton(ActSuggestion.this, R.string.dlg_title, "您的反馈已经提交..",
                                R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog is the only path in this code that closes
                                // the screen after a submit.
                                ActSuggestion.this.finish();
                            }
                        });
                    }
                }, 1000);
            }
        });
    }

    /**
     * Wraps the activity in a weak reference. Here it serves as the target for postDelayed, and
     * handleMessage stops after the reference check.
     */
    static class MyHandler
        extends Handler {

        WeakReference<ActSuggestion> activity;

        MyHandler(ActSuggestion act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActSuggestion act = activity.get();
            if (act == null) {
                return;
            }

        }
    }
}
