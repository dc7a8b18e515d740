/*
 * Shows a four-tab course catalogue in which tab headers and ViewPager pages stay in step, each
 * page holding a ListView of CourseBean rows drawn from the CourseBiz singleton. onCreateView
 * wires each header to a pager position. load inflates the four page layouts once per fragment
 * instance and fills page 0. Selecting a page later runs changeTag, which builds that tab's list
 * adapter on its first visit and restyles the headers. Tapping a row's button, debounced to one
 * accepted tap per second, passes the course id to CourseBiz.setLearning and opens ActWebView with
 * the course's type, id and title.
 */
package com.wellarex.job.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellarex.job.R;
import com.wellarex.job.act.ActWebView;
import com.wellarex.job.bean.CourseBean;
import com.wellarex.job.biz.CourseBiz;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragJingpin extends Fragment {
    /**
     * Root of the current layout; changeTag and load find their views through it, so both must run
     * after onCreateView assigns it.
     */
    private View view;
    private ViewPager viewPager;

    private MyHandler handler = null;
    public Object mPauseLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a repeated onCreate on the same instance keeps the existing handler.
        if (null == handler) {
            handler = new MyHandler(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_jingpin, container, false);
        // Headers tab_1 to tab_4 map to pager positions 0 to 3. The listeners read the viewPager
        // field at click time, so assigning it a few lines below is fine, since no click arrives
        // before onCreateView returns.
        view.findViewById(R.id.tab_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);

            }
        });

        view.findViewById(R.id.tab_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.tab_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        view.findViewById(R.id.tab_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });

        // Must follow the inflate above, because load inflates pages against this view's
        // view_pager. On a re-created view it returns at once, and instantiateItem moves the
        // existing pages into the new pager.
        load();
        viewPager = view.findViewById(R.id.view_pager);
        // A limit of 4 covers every neighbour any of the four pages can have, so the pager keeps
        // all created pages instead of destroying them.
        viewPager.setOffscreenPageLimit(4);
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(viewPageAdapter);
        }
        // Only later page changes restyle the headers, because the pager does not report its
        // starting page as selected. That is why load fills page 0 itself.
        viewPager.addOnPageChangeListener(onPageChangeListener);
        return view;
    }

    JingpinPageAdapter viewPageAdapter = new JingpinPageAdapter();

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeTag(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * position must be 0..3, matching the tab order in ts and tags. Any other value makes ts.get
     * throw. Each tab's adapter is built only once, on its first selection.
     */
    private void changeTag(int position) {
        // A null adapter marks a tab not yet built, so each list is fetched from CourseBiz only on
        // its first selection. For example, first selecting position 2 builds zhichangAdapter from
        // getNewType2 and attaches it to the ListView in lls[2].
        if (position == 0 && null == tuijianAdapter) {
            buildDatasTuijian();
            ((ListView)(lls[0].findViewById(R.id.lv))).setAdapter(tuijianAdapter);
        }
        if (position == 1 && null == gerenAdapter) {
            buildDatasGeren();
            ((ListView)(lls[1].findViewById(R.id.lv))).setAdapter(gerenAdapter);
        }
        if (position == 2 && null == zhichangAdapter) {
            buildDatasZhichang();
            ((ListView)(lls[2].findViewById(R.id.lv))).setAdapter(zhichangAdapter);
        }
        if (position == 3 && null == shenghuoAdapter) {
            buildDatasShenghuo();
            ((ListView)(lls[3].findViewById(R.id.lv))).setAdapter(shenghuoAdapter);
        }

        // Headers and underline views are collected in tab order, so index position picks the
        // selected pair.
        ArrayList<TextView> ts = new ArrayList<>();
        ArrayList<View> tags = new ArrayList<>();
        ts.add((TextView) view.findViewById(R.id.tab_1_tv));
        tags.add(view.findViewById(R.id.tab_1_tag));

        ts.add((TextView) view.findViewById(R.id.tab_2_tv));
        tags.add(view.findViewById(R.id.tab_2_tag));

        ts.add((TextView) view.findViewById(R.id.tab_3_tv));
        tags.add(view.findViewById(R.id.tab_3_tag));

        ts.add((TextView) view.findViewById(R.id.tab_4_tv));
        tags.add(view.findViewById(R.id.tab_4_tag));

        // Every header is reset to the idle colour and every underline cleared before the chosen
        // one is highlighted, so the previously selected tab never needs tracking.
        for (TextView t : ts) {
            t.setTextColor(getContext().getResources().getColor(R.color.main_text_color_3));
        }
        for (View t : tags) {
            t.setBackgroundResource(R.color.transparent);
        }
        ts.get(position).setTextColor(getContext().getResources().getColor(R.color.main_text_color_0));
        tags.get(position).setBackgroundResource(R.color.hightlight);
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
     * Serves the fixed page views held in lls rather than creating views. Pages are only attached
     * to and detached from the pager, never rebuilt.
     */
    public class JingpinPageAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page while lls keeps it, so a later instantiateItem can attach the same
            // view, list adapter included, again.
            container.removeView(lls[position % lls.length]);
        }

        @Override
        public int getCount() {
            // Matches the four filled slots of lls and the four tab headers.
            return 4;
        }

        /**
         * PagerAdapter's ViewGroup form of this method forwards to this View form, so the pager
         * still reaches it. For positions 0 to 3 the modulo leaves the index unchanged.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View view = lls[(position % lls.length)];
            // A view can have only one parent, and after the fragment's view is re-created a page
            // may still sit in the old pager. It is detached first, or addView would throw.
            if (null != view.getParent()) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            ((ViewPager) container).addView(view, 0);
            return lls[position % lls.length];
        }
    }

    /**
     * Page root layouts, created once per fragment instance by load; null is load's signal that
     * they still need building.
     */
    LinearLayout[] lls = null;
    /**
     * Per-tab list adapters, each null until its tab is first built.
     */
    JingpinCourseAdapter tuijianAdapter;
    JingpinCourseAdapter gerenAdapter;
    JingpinCourseAdapter zhichangAdapter;
    JingpinCourseAdapter zhiyeAdapter;
    JingpinCourseAdapter shenghuoAdapter;

    private void load() {
        if (lls != null) {
            return;
        }

        // Each page is inflated with the pager as parent so its layout parameters resolve, but it
        // is not attached; attaching is left to instantiateItem.
        lls = new LinearLayout[5];
        LinearLayout l = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.jingping_tab_1, (ViewGroup) view.findViewById(R.id.view_pager), false);
        lls[0] = l;
        l = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.jingping_tab_2, (ViewGroup) view.findViewById(R.id.view_pager), false);
        lls[1] = l;
        l = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.jingping_tab_3, (ViewGroup) view.findViewById(R.id.view_pager), false);
        lls[2] = l;
        l = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.jingping_tab_4, (ViewGroup) view.findViewById(R.id.view_pager), false);
        lls[3] = l;

        // Page 0 is filled here directly, since the starting page never reaches changeTag through
        // onPageSelected.
        buildDatasTuijian();
        ((ListView)(lls[0].findViewById(R.id.lv))).setAdapter(tuijianAdapter);
    }


    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
     * fragment reachable; handleMessage returns early once the fragment has been collected.
     */
    private static class MyHandler extends Handler {
        WeakReference<FragJingpin> fragment = null;

        MyHandler(FragJingpin frag) {
            fragment = new WeakReference<>(frag);
        }

        public void handleMessage(Message msg) {
            FragJingpin frag = fragment.get();
            if (null == frag) return;
            switch (msg.what) {
                case 0:
                    break;

            }
        }
    }


    /**
     * Each builder replaces its adapter field with a fresh adapter filled from CourseBiz;
     * changeTag calls one only while that field is null.
     */
    private void buildDatasTuijian() {
        tuijianAdapter = new JingpinCourseAdapter(getContext());
        tuijianAdapter.setData( CourseBiz.getInstance().getRecommand());
    }

    private void buildDatasGeren() {
        gerenAdapter = new JingpinCourseAdapter(getContext());
        gerenAdapter.setData( CourseBiz.getInstance().getNewType1());
    }
    private void buildDatasZhichang() {
        zhichangAdapter = new JingpinCourseAdapter(getContext());
        zhichangAdapter.setData( CourseBiz.getInstance().getNewType2());
    }
    private void buildDatasShenghuo() {
        shenghuoAdapter = new JingpinCourseAdapter(getContext());
        shenghuoAdapter.setData( CourseBiz.getInstance().getNewType3());
    }
    private void buildDatasZhiye() {
        ArrayList<CourseBean> list = new ArrayList<>();
        zhiyeAdapter = new JingpinCourseAdapter(getContext());
        zhiyeAdapter.setData(list);
    }

    /**
     * Row adapter shared by all tabs; it keeps its own list, filled by copying the courses it is
     * given.
     */
    class JingpinCourseAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<CourseBean> datas = new ArrayList<>();

        JingpinCourseAdapter (Context context) {
            inflater = LayoutInflater.from(context);
        }
        /**
         * Copies courses into datas, so later changes to the passed list show only after another
         * setData; a null list makes addAll throw.
         */
        void setData(ArrayList<CourseBean> courses) {
            datas.clear();
            datas.addAll(courses);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CourseBean getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given. Child views are looked up again on each
            // bind because no holder is kept.
            View view = convertView;
            if (null == view) {
                view = inflater.inflate(R.layout.lv_item, parent, false);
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
            // The row's course rides on the button's tag, so the listener reads whichever course
            // the recycled button currently shows.
            btn.setTag(item);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: a tap within 1000 ms of the last accepted tap is dropped, and only
                    // accepted taps update the stored time. For example, taps at 5000, 5800 and
                    // 6200 ms accept the first and third, with gaps of 800 and then 1200 ms. The
                    // time is stored on the button, so it survives row recycling.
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

                        // type is sent as a String built by concatenation, while id and title keep
                        // the types their getters return.
                        intent.putExtra("type", "" + item.getType());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("title", item.getTitle());
                        intent.setClass(getActivity(), ActWebView.class);
                        // The course id is handed to CourseBiz.setLearning before the web view is
                        // launched.
                        CourseBiz.getInstance().setLearning(item.getId());

                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    }

}
