/*
 * Shows a list of recommended courses and opens each one in a web view screen. onResume posts
 * GET_TUIJIAN_LIST to MyHandler, which starts requestTuijian on a worker thread unless one is
 * already running. The worker parses the response into CourseBean objects and posts a done or
 * error message. The handler then applies that message to ListViewAdapter on the thread that
 * created it. Row images go through an ImageLoader created in onCreate with a placeholder
 * drawable.
 */
package com.wellarex.job.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellarex.job.App;
import com.wellarex.job.R;
import com.wellarex.job.act.ActTuijianWebView;
import com.wellarex.job.bean.CourseBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.FileCache;
import com.wellarex.job.util.ImageLoader;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragShouye extends Fragment {
    /**
     * Message codes for MyHandler. One starts the load, one carries the parsed list, and one
     * carries error text for a toast.
     */
    private static final int GET_TUIJIAN_LIST_ERROR = 1;
    private static final int GET_TUIJIAN_LIST = 111;
    private static final int GET_TUIJIAN_LIST_DONE = 112;

    private View view;

    ListViewAdapter adapter;
    ImageLoader imageLoader;
    ImageLoader.ImageLoaderParam loaderParam;

    /**
     * True for each new view until a load succeeds. Errors leave it true, so the next resume loads
     * again.
     */
    boolean firstOpen = true;
    /**
     * 600000 ms. Example: if the time from ClientDataBiz is 11 minutes old, onResume reloads; if
     * it is 5 minutes old, it does not unless firstOpen is set.
     */
    private long TIME_DIFF = 10 * 60 * 1000;
    Long lastTime = null;

    private MyHandler handler = null;

    public FragShouye() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handler == null) {
            handler = new MyHandler(this);
        }
        // Built here because it needs the activity. The first argument of loaderParam is the
        // placeholder drawable that the rows pass to the loader.
        imageLoader = new ImageLoader(getActivity(), FileCache.FILE_CACHE_TYPE.APP_CACHE);
        loaderParam = imageLoader.new ImageLoaderParam(R.drawable.no_image, -1, -1, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the adapter are rebuilt on every call, so the list starts empty and
        // firstOpen is reset to force a load.
        LinearLayout tmpView = (LinearLayout) inflater.inflate(R.layout.fragment_shouye, container, false);
        view = tmpView;

        ListView lv = tmpView.findViewById(R.id.lv);
        adapter = new ListViewAdapter(getContext(), new ArrayList<CourseBean>());
        lv.setAdapter(adapter);
        firstOpen = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstOpen || System.currentTimeMillis() - ClientDataBiz.getLastViewQuestionTime() > TIME_DIFF) {
            handler.sendEmptyMessage(GET_TUIJIAN_LIST);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are queued. Once it is
         * cleared, the message is dropped.
         */
        WeakReference<FragShouye> fragment;

        MyHandler(FragShouye fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragShouye frag = fragment.get();
            if (frag == null) return;
            switch (msg.what) {
                case GET_TUIJIAN_LIST:
                    frag.startGetTuijian();
                    break;
                case GET_TUIJIAN_LIST_DONE:
                    ProgressUtils.hideProgress();
                    ArrayList<CourseBean> data = (ArrayList<CourseBean>) msg.obj;
                    frag.resetData(data);
                    frag.firstOpen = false;
                    break;
                case GET_TUIJIAN_LIST_ERROR:
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(frag.getActivity(), (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Set on the handler's thread before the worker starts and cleared by the worker when
     * requestTuijian returns. It is volatile so the main thread sees the reset. A GET_TUIJIAN_LIST
     * arriving while it is set is dropped, not queued.
     */
    volatile boolean isRequesting = false;

    private void startGetTuijian() {
        if (!isRequesting) {
            isRequesting = true;
            new Thread() {
                public void run() {
                    // requestTuijian catches Exception, so the flag is reset after both successful
                    // and failed loads.
                    requestTuijian();
                    isRequesting = false;
                }
            }.start();
        }
    }

    private void requestTuijian() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", UserBiz.getUid());
            json.put("deviceType", "1");
            json.put("deviceId", SystemUtils.getDeviceId(getActivity()));
            json.put("token", UserBiz.getToken());
            JSONObject jsonRsp = HttpService.requestValid(UrlBean.getShouyeTuijian(), "POST", json);
            String jsonStr = "";
            //首先判断返回结果是否失败
            String code = JSONUtils.getString(jsonRsp, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = GET_TUIJIAN_LIST_ERROR;
                // getResources needs an attached fragment. If it is detached, this throws and the
                // catch posts the same text taken from the application.
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            //判断rsp状态是不是正确的
            jsonStr = JSONUtils.getString(jsonRsp, "ret", "{}");
            JSONObject jsonRet = new JSONObject(jsonStr);
            // A missing state reads as "0", which reports rspMsg. "-1" shows the generic text and
            // "1" parses the list. Any other state posts nothing, so the current list stays.
            String state = JSONUtils.getString(jsonRet, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = GET_TUIJIAN_LIST_ERROR;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            } else if ("1".equals(state)) {
                // Requires result.list. If either is missing this throws, and the catch posts the
                // error.
                JSONArray jArray = jsonRet.getJSONObject("result").getJSONArray("list");
                ArrayList<CourseBean> data = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    String id = JSONUtils.getString(jObj, "id", "");
                    String coverUrl = JSONUtils.getString(jObj, "coverUrl", "");
                    String title = JSONUtils.getString(jObj, "title", "");
                    String desc = JSONUtils.getString(jObj, "desc", "");
                    String viewCount = JSONUtils.getString(jObj, "viewCount", "");
                    // Missing or empty counts become "0": "" gives 0 and "37" gives 37. A
                    // non-numeric value such as "12a" makes parseInt throw, and the catch then
                    // fails the whole load rather than skipping the item.
                    if (TextUtils.isEmpty(viewCount)) {
                        viewCount = "0";
                    }
                    String replyCount = JSONUtils.getString(jObj, "replyCount", "");
                    if (TextUtils.isEmpty(replyCount)) {
                        replyCount = "0";
                    }
                    String url = JSONUtils.getString(jObj, "url", "");
                    CourseBean courseBean = new CourseBean(id, coverUrl, title);
                    courseBean.setDesc(desc);
                    courseBean.setViewCount(Integer.parseInt(viewCount));
                    courseBean.setReplyCount(Integer.parseInt(replyCount));
                    courseBean.setUrl(url);
                    data.add(courseBean);
                }
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = GET_TUIJIAN_LIST_DONE;
                handler.sendMessage(msg);
            } else if ("0".equals(state)) {
                Message msg = Message.obtain();
                msg.obj = JSONUtils.getString(jsonRet, "rspMsg", "");
                msg.what = GET_TUIJIAN_LIST_ERROR;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The application's resources, since the fragment may be detached by now.
            Message msg = Message.obtain();
            msg.what = GET_TUIJIAN_LIST_ERROR;
            msg.obj = App.getInstance().getString(R.string.msg_invalid_request);
            handler.sendMessage(msg);
        }
    }

    private void resetData(ArrayList<CourseBean> data) {
        // The adapter exists only after onCreateView has run, so without it the result is ignored.
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    /**
     * Keeps the one list instance passed to the constructor and refills it in setData, so the list
     * the ListView reads is never replaced.
     */
    public class ListViewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<CourseBean> mList;
        /**
         * One time for the whole adapter, so a tap on any row within 1000 ms of an accepted tap on
         * any row is ignored, not just repeated taps on the same row.
         */
        private Long lastTime;

        public ListViewAdapter(Context context, ArrayList<CourseBean> list) {
            mContext = context;
            mList = list;
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<CourseBean> data) {
            mList.clear();
            mList.addAll(data);
            notifyDataSetChanged();
        }

        public int getCount() {
            return mList.size();
        }

        public CourseBean getItem(int pos) {
            return mList.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shouye_lv_item, parent, false);
            }

            TextView title = convertView.findViewById(R.id.title);
            TextView desc = convertView.findViewById(R.id.desc);
            ImageView img = convertView.findViewById(R.id.img);
            TextView viewCount = convertView.findViewById(R.id.viewCount);

            CourseBean item = mList.get(pos);
            title.setText(item.getTitle());
            desc.setText(item.getDesc());
            // The bean's local image id is set first. The loader is then given the URL and
            // loaderParam for the same ImageView.
            img.setImageResource(item.getBannerImgId());
            imageLoader.DisplayImage(item.getBannerImgUrl(), img, loaderParam);
            viewCount.setText("" + item.getViewCount());
            // The item travels in the view's tag, so the one shared listener knows which course
            // was tapped.
            convertView.setTag(item);

            convertView.setOnClickListener(OnItemClickListener);
            return convertView;
        }

        private View.OnClickListener OnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                    lastTime = System.currentTimeMillis();
                    CourseBean data = (CourseBean) v.getTag();
                    // A view without a tagged bean opens nothing, though it still updates the
                    // throttle time.
                    if (data != null) {
                        Intent intent = new Intent();
                        intent.putExtra("data", data.toJsonString());
                        // The course goes to ActTuijianWebView as JSON text under "data".
                        intent.setClass(getActivity(), ActTuijianWebView.class);
                        startActivity(intent);
                    }
                }
            }
        };
    }
}
