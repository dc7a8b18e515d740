/*
 * Lists the courses CourseBiz.getLearning returns and shows an empty-state view when there are
 * none. load creates the adapter once per fragment and refills it on each onCreateView, so a
 * re-created view shows the current list. Tapping a row's button, debounced to one accepted tap
 * per second, passes the id to CourseBiz.setLearning. It then moves that row to the top with reAdd
 * and opens ActWebView with the course's type, id and title.
 */
package com.wellarex.job.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellarex.job.R;
import com.wellarex.job.act.ActWebView;
import com.wellarex.job.bean.CourseBean;
import com.wellarex.job.biz.CourseBiz;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragMylearn extends Fragment {
    private View view;

    private MyHandler handler = null;
    public Object mPauseLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == handler) {
            handler = new MyHandler(this);
        }
    }

    LearningAdapter adapter;

    /**
     * The adapter survives view re-creation; only its data is replaced, copied from the list
     * getLearning returns.
     */
    private void load() {
        if (adapter == null) {
            adapter = new LearningAdapter();
        }
        adapter.setData(CourseBiz.getInstance().getLearning());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mylearn, container, false);
        ListView lv = view.findViewById(R.id.lv);
        load();
        // The ListView shows this empty view whenever the adapter's count is 0, for example when
        // getLearning returns an empty list.
        lv.setEmptyView(view.findViewById(R.id.empty_view));
        lv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps only a WeakReference to the fragment, so pending messages do not hold it in memory; a
     * collected fragment makes handleMessage return at once.
     */
    private static class MyHandler extends Handler {
        WeakReference<FragMylearn> fragment = null;

        MyHandler(FragMylearn frag) {
            fragment = new WeakReference<>(frag);
        }

        public void handleMessage(Message msg) {
            FragMylearn frag = fragment.get();
            if (null == frag) return;
            switch (msg.what) {
                case 0:
                    break;

            }
        }
    }


    class LearningAdapter extends BaseAdapter {
        ArrayList<CourseBean> data = new ArrayList<>();


        /**
         * Copies b rather than keeping it, so later changes to the caller's list show only after
         * another setData; a null b makes addAll throw.
         */
        public void setData(ArrayList<CourseBean> b) {
            data.clear();
            data.addAll(b);
            notifyDataSetChanged();
        }

        public void addData(CourseBean b) {
            data.add(b);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CourseBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates lv_item only when no recycled row is given; child views are found again on
            // every bind.
            View view = convertView;
            if (null == view) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.lv_item, parent, false);
            }
            CourseBean item = getItem(position);

            ImageView img = view.findViewById(R.id.img);
            TextView title = view.findViewById(R.id.title);
            TextView desc = view.findViewById(R.id.desc);
            TextView desc2 = view.findViewById(R.id.desc2);
            TextView price = view.findViewById(R.id.price);
            Button btn = view.findViewById(R.id.btn);
            img.setImageResource(item.getCoverImgId());
            title.setText(item.getTitle());
            desc.setText(item.getDesc());
            desc2.setText(item.getDesc2());
            price.setText(item.getPrice());
            btn.setTag(item);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same one-second debounce as the catalogue rows. A tap within 1000 ms of the
                    // last accepted one on this button is ignored, and the stored time changes
                    // only on accepted taps.
                    Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                    if (null != lastTime) {
                        if (System.currentTimeMillis() - lastTime <= 1000) {
                            return;
                        }
                    }
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    CourseBean item = (CourseBean) v.getTag();
                    if (null != item) {

                        Intent intent = new Intent();

                        intent.putExtra("type", "" + item.getType());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("title", item.getTitle());
                        intent.setClass(getActivity(), ActWebView.class);
                        CourseBiz.getInstance().setLearning(item.getId());
                        // reAdd runs before startActivity, so on return the list already shows
                        // this course at the top.
                        adapter.reAdd(item);

                        startActivity(intent);
                    }
                }
            });
            // Set on every bind so a recycled row always shows the continue text and a hidden
            // price, overriding lv_item's defaults.
            btn.setText(R.string.continue_learn);
            price.setVisibility(View.GONE);
            return view;
        }

        /**
         * Moves item to the front: remove drops its first equal entry, if any, and the item is
         * then inserted at index 0. For example, [A, B, C] with C becomes [C, A, B], and an item
         * not yet listed is simply added at the top.
         */
        public void reAdd(CourseBean item) {
            data.remove(item);
            data.add(0, item);
            notifyDataSetChanged();
        }
    }

}
