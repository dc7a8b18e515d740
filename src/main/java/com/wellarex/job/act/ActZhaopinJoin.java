/*
 * Collects name, phone, birth date and education for a job application, then shows a timed
 * progress display followed by a confirmation dialog. The fields are read and trimmed on each tap
 * and checked in a fixed order, so only the first empty one is reported, with a toast. Once every
 * field passes, handler runs the confirmation 2000 ms later, and the dialog's button finishes the
 * activity.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.ToastUtils;

public class ActZhaopinJoin extends Activity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhaopin_join);

        // Created on the main thread in onCreate, so the delayed runnable below also runs there
        // and may touch views and dialogs.
        handler = new Handler();

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = findViewById(R.id.menu_title);
        tvTitle.setText(R.string.zhiweishenqing);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etName,etPhone,etBornDate,etEdu;
                etName = findViewById(R.id.name);
                etPhone = findViewById(R.id.phone);
                etBornDate = findViewById(R.id.born_date);
                etEdu = findViewById(R.id.edu);

                // Because of trim, input made only of spaces counts as empty and is rejected
                // below.
                String name = etName.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                String bornDate = etBornDate.getText().toString().trim();
                String edu = etEdu.getText().toString().trim();

                if(TextUtils.isEmpty(name)) {//姓名不能为空
                    ToastUtils.showToast(ActZhaopinJoin.this,"请填写姓名.");
                    return;
                }
                if(TextUtils.isEmpty(phone)) {//手机号不能为空
                    ToastUtils.showToast(ActZhaopinJoin.this,"请填写手机号");
                    return;
                }
                if(TextUtils.isEmpty(bornDate)) {//出生年月不能为空
                    ToastUtils.showToast(ActZhaopinJoin.this,"请填写出生年月.");
                    return;
                }
                if(TextUtils.isEmpty(edu)) {//学历不能为空
                    ToastUtils.showToast(ActZhaopinJoin.this,"请填写最高学历");
                    return;
                }

                // Shown before the delay and hidden inside the runnable, so the progress stays up
                // for the whole 2000 ms.
                ProgressUtils.showProgress(ActZhaopinJoin.this, R.string.progress_title, R.string.progress_dealing);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressUtils.hideProgress();
                        DialogUtils.showDialogOneButton(ActZhaopinJoin.this, R.string.dlg_title,"您的职位申请已经提交.",
                                R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                            // Finishing this activity returns to the detail screen
                                            // that started it.
                                            finish();
                                    }
                                });

                    }
                },2000);
            }
        });
    }
}
