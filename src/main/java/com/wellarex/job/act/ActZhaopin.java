/*
 * Shows a list of jobs from JobBiz under a header row and opens a detail screen when a row is
 * tapped. onCreate sets up the back button and the title. It then adds the header to the list
 * inside the PullToRefreshListView and fills a JobAdapter with the jobs once. The adapter fills
 * each row from one JobBean and stores that bean on the row as its tag. The row's click listener
 * reads the tag back, turns the bean into a string with toJsonString and passes it to
 * ActZhaopinDetail as the "data" extra.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.JobBean;
import com.wellarex.job.biz.JobBiz;
import com.wellarex.job.component.lib.PullToRefreshListView;

import java.util.ArrayList;

public class ActZhaopin extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhaopin);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = findViewById(R.id.menu_title);
        tvTitle.setText(R.string.zhaopin);


        PullToRefreshListView pullLv = findViewById(R.id.lvResult);
        ListView lv = pullLv.getRefreshableView();
        // Inflated with the list as parent but not attached to it, so the header gets layout
        // params from the list. addHeaderView then makes it the first row.
        View headView = LayoutInflater.from(this).inflate(R.layout.act_zhaopin_lv_header, lv, false);
        // The header is added before setAdapter is called below, since older platform versions
        // reject headers added after the adapter is set.
        lv.addHeaderView(headView);

        JobAdapter jobAdapter = new JobAdapter();
        ArrayList<JobBean> jobs = JobBiz.getInstance().getJobs();
        // setData copies the entries into the adapter's own list, so later changes to the list
        // JobBiz returned do not reach the adapter.
        jobAdapter.setData(jobs);
        lv.setAdapter(jobAdapter);
    }


    /**
     * Keeps its own list of jobs in datas. Item ids are simply positions, so they change whenever
     * the data is replaced.
     */
    class JobAdapter extends BaseAdapter {
        Long lastTime = null;//按钮点击防抖动
        ArrayList<JobBean> datas = new ArrayList<>();
        LayoutInflater inflater;

        public JobAdapter() {
            inflater = LayoutInflater.from(ActZhaopin.this);
        }


        /**
         * Replaces the data rather than appending: it clears, adds everything, then
         * notifyDataSetChanged redraws the list. A null argument would make addAll throw.
         */
        public void setData(ArrayList<JobBean> jobs) {
            datas.clear();
            datas.addAll(jobs);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public JobBean getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when the list offers one. Every text field is set again
            // below, so a reused row never shows the previous job.
            if (view == null) {
                view = inflater.inflate(R.layout.act_zhaopin_lv_item, parent, false);
            }
            TextView tvTitle,tvPlace,tvCompanyName,tvRange,tvDesc,tvTags;
            tvTitle = view.findViewById(R.id.title);
            tvPlace = view.findViewById(R.id.place);
            tvCompanyName = view.findViewById(R.id.companyName);
            tvRange = view.findViewById(R.id.range);
            tvDesc = view.findViewById(R.id.desc);
            tvTags = view.findViewById(R.id.companyTags);

            JobBean jobBean = getItem(position);
            tvTitle.setText(jobBean.getTitle());
            tvPlace.setText(jobBean.getPlace());
            tvCompanyName.setText(jobBean.getCompanyName());
            tvRange.setText(jobBean.getRange());
            tvDesc.setText(jobBean.getExp()+"/" +jobBean.getEdu());
            tvTags.setText(jobBean.getCompanyTag());

            // The tag is rewritten on each getView, so the listener finds the job now shown in the
            // row even after recycling. Clicks are handled on the row view, not through the list's
            // item listener, so the header row does not shift positions here.
            view.setTag(jobBean);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastTime belongs to the adapter, so one 1000 ms window covers every row. A
                    // tap at 5000 ms sets it to 5000. A tap on any row at 5800 is ignored because
                    // 5000 < 4800 is false. A tap at 6100 opens the screen.
                    if(lastTime==null || lastTime < System.currentTimeMillis() - 1000) {
                        lastTime = System.currentTimeMillis();
                        JobBean job = (JobBean) v.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("data",job.toJsonString());
                        intent.setClass(ActZhaopin.this, ActZhaopinDetail.class);
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    }
}
