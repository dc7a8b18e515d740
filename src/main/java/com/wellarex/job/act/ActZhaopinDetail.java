/*
 * Shows one job's full details and, for a logged-in user, opens the application form. onCreate
 * rebuilds a JobBean from the JSON string in the "data" extra and fills the header and text views
 * from it. onResume picks the submit button's listener from the current login state, so the choice
 * is made again each time the screen comes back to the front. Logged-in users pass the same bean
 * on as JSON to ActZhaopinJoin, and other users get a one-button dialog.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.JobBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DialogUtils;

import java.util.ArrayList;

public class ActZhaopinDetail extends Activity {
    JobBean jobBean;//当前的Job内容
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhaopindetail);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String data = getIntent().getStringExtra("data");
        jobBean = new JobBean(data);

        TextView tvTitle = findViewById(R.id.menu_title);
        // The title bar shows the company name, while the job title goes in the body.
        tvTitle.setText(jobBean.getCompanyName());
        TextView tvRange,tvPubTime,tvDesc,tvDetail,tvWorkPlace;
        TextView tvJobTag1,tvJobTag2,tvJobTag3,tvJobTag4;
        TextView tvJobTitle = findViewById(R.id.title);
        tvRange = findViewById(R.id.range);
        tvDesc = findViewById(R.id.desc);
        tvPubTime = findViewById(R.id.pubtime);

        tvJobTag1 = findViewById(R.id.jobExtra_1);
        tvJobTag2 = findViewById(R.id.jobExtra_2);
        tvJobTag3 = findViewById(R.id.jobExtra_3);
        tvJobTag4 = findViewById(R.id.jobExtra_4);
        ArrayList<TextView> jobTags = new ArrayList<>();
        jobTags.add(tvJobTag1);
        jobTags.add(tvJobTag2);
        jobTags.add(tvJobTag3);
        jobTags.add(tvJobTag4);
        tvDetail = findViewById(R.id.detail);
        tvWorkPlace = findViewById(R.id.work_place);
        TextView tvPubUsername = findViewById(R.id.pubUser);

        tvJobTitle.setText(jobBean.getTitle());
        tvRange.setText(jobBean.getRange());
        // Place, education and experience are joined with " / ", in a different order than the
        // list row, which shows experience/education.
        tvDesc.setText(jobBean.getPlace()+" / "+jobBean.getEdu()+" / "+jobBean.getExp());
        tvPubTime.setText("更新时间:" + jobBean.getPubTime());

        // Splitting an empty tag string gives one empty part, so the first tag view is still made
        // visible, with no text.
        String[] jobExts = jobBean.getJobExtTag().split(";");
        // Fills at most the four tag views, in order. For "a;b" the first two become visible and
        // the last two keep their layout visibility; a fifth part or any later one is dropped.
        for(int i=0;i<jobExts.length && i<jobTags.size();i++) {
            TextView tvJobTag = jobTags.get(i);
            tvJobTag.setText(jobExts[i]);
            tvJobTag.setVisibility(View.VISIBLE);
        }
        tvDetail.setText(jobBean.getJobDetail());
        tvWorkPlace.setText("工作地点:" + jobBean.getWorkPlace());
        tvPubUsername.setText("发布人:" + jobBean.getPubUsername());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate, so a user who logs in on another screen and
        // comes back gets the apply listener.
        if(UserBiz.isUserLogin()) {//已经登录
            findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last tap time lives on the button under tag_data_last_time, so it
                    // outlasts the listener being replaced in a later onResume. A tap at 10000
                    // stores 10000, a tap at 10900 gives 900 and is ignored, and a tap at 11001
                    // passes.
                    Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                    if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                        lastTime = System.currentTimeMillis();
                        view.setTag(R.id.tag_data_last_time, lastTime);
                        Intent intent = new Intent();
                        intent.putExtra("data", jobBean.toJsonString());
                        intent.setClass(ActZhaopinDetail.this, ActZhaopinJoin.class);
                        startActivity(intent);
                    }
                }
            });
        } else {//没有登录
            findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog button's listener has no code, so the user stays on this screen.
                    DialogUtils.showDialogOneButton(ActZhaopinDetail.this, R.string.dlg_title,R.string.login_first,
                            R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                }
            });
        }
    }
}
