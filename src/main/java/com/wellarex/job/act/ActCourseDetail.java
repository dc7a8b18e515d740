/*
 * Shows a course as the first row of a pull-to-refresh list, with its answers in the rows after
 * it, and lets the user like an answer, open a reply screen or open the course in ActWebView.
 * Answers load on a plain thread that posts Message objects to MyHandler, which swaps the adapter
 * data and closes the progress dialog on the main thread. Each onResume also runs
 * CourseDataSyncAsyncTask, which refreshes the reply count from the question endpoint. courseBean
 * is set once in onCreate and shared by the header row, both requests and the reply button; likes
 * run in GoodAsyncTask and update the matching AnsBean in the adapter.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.AnsBean;
import com.wellarex.job.bean.CourseBean;
import com.wellarex.job.bean.QuestionBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.CourseBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.component.lib.PullToRefreshListView;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one course as the list header, with its answers below it. The CourseBean comes in as JSON
 * through the "data" extra, and its id is the question id of the answers. Replies go through
 * ActPostAns, and the answer list reloads when that screen returns RESULT_OK.
 */
public class ActCourseDetail extends Activity {

    /**
     * Wraps lv; every handler case that ends a load calls onRefreshComplete on it, whether answers
     * arrived or an error was shown.
     */
    private PullToRefreshListView pullToRefreshListView;

    private ListView lv;

    private CourseBean courseBean;

    /**
     * Set in onCreate before the adapter is created, and used to inflate a fresh view for every
     * row.
     */
    LayoutInflater inflater;

    CourseDetailAdapter adapter;
    /**
     * Background threads report through this handler, so adapter and view changes run on the main
     * thread.
     */
    MyHandler handler;

    /**
     * Matched in onActivityResult, so only a RESULT_OK from the ActPostAns launch reloads the
     * answers.
     */
    private final int REQUEST_CODE_POSTANS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_detail);
        // Must exist before the delayed start message is posted a few lines below.
        handler = new MyHandler(this);
        inflater = LayoutInflater.from(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.chakanxiangqing);


        // The CourseBean is built from the JSON in "data". The question row, reply launch and sync
        // task all read it.
        courseBean = new CourseBean(getIntent().getStringExtra("data"));


        pullToRefreshListView = findViewById(R.id.lvResult);
        lv = pullToRefreshListView.getRefreshableView();
        adapter = new CourseDetailAdapter();
        lv.setAdapter(adapter);

        // The first answer load is posted 300 ms later rather than run directly;
        // Handler_Start_Data shows the progress dialog and then calls request.
        handler.sendEmptyMessageDelayed(Handler_Start_Data, 300);

        findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each view keeps its last accepted click time under tag_data_last_time, and a
                // click within 1000 ms of it is ignored. For example, clicks at t=0 and t=800 open
                // one screen, and a third at t=1500 opens another, since the ignored click did not
                // update the tag.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime > 1000)) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActCourseDetail.this, ActPostAns.class);
                    // The answer being posted belongs to this course, so its id is passed as qid.
                    intent.putExtra("qid", courseBean.getId());
                    startActivityForResult(intent, REQUEST_CODE_POSTANS);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first start and each return from ActPostAns or
        // ActWebView, so the header's reply count is refreshed each time.
        CourseDataSyncAsyncTask task = new CourseDataSyncAsyncTask();
        task.execute(courseBean);
    }

    /**
     * Fetches the question for courseBean's id. The JSONObject it returns has "state" "1" only
     * when the server's own state is "1", and onPostExecute copies that question's answer count
     * into CourseBiz and courseBean.
     */
    class CourseDataSyncAsyncTask extends AsyncTask<CourseBean, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(CourseBean... param) {
            CourseBean data = param[0];
            // jRet starts out as a failure, so an early return or a caught exception leaves state
            // "0". qid and uid are echoed, but onPostExecute reads only state and data.
            JSONObject jRet = new JSONObject();
            try {
                jRet.put("state", "0");
                jRet.put("qid", data.getId());
                jRet.put("uid", UserBiz.getUid());
                jRet.put("rspMsg", "操作失败..");

                JSONObject jParam = new JSONObject();
                jParam.put("deviceType", "1");
                jParam.put("deviceId", SystemUtils.getDeviceId(ActCourseDetail.this));
                jParam.put("token", UserBiz.getToken());
                jParam.put("uid", UserBiz.getUid());
                jParam.put("qid", data.getId());
                JSONObject body = HttpService.requestValid(UrlBean.getGetQuestion(), "POST", jParam);

                // "code" defaults to "-1" when absent, so a body with no code counts as an invalid
                // request.
                String code = JSONUtils.getString(body, "code", "-1");
                if (!"200".equals(code)) {
                    jRet.put("state", "0");
                    jRet.put("rspMsg", getResources().getString(R.string.msg_invalid_request));
                    return jRet;
                }

                // ret holds the payload as a JSON string that is parsed a second time. A missing
                // ret gives "", which makes new JSONObject throw, and the catch then returns the
                // preset failure.
                String ret = JSONUtils.getString(body, "ret", "");
                JSONObject jsonResult = new JSONObject(ret);
                String state = jsonResult.getString("state");

                if ("0".equals(state)) {
                    jRet.put("state", "0");
                    jRet.put("rspMsg", JSONUtils.getString(jsonResult, "rspMsg", ""));
                } else if ("1".equals(state)) {
                    final JSONArray results = jsonResult.getJSONArray("result");
                    ArrayList<QuestionBean> items = new ArrayList<>();
                    if (results != null) {
                        // Only the first element of result is used; an empty array makes
                        // getJSONObject(0) throw, so state stays "0".
                        items.add(new QuestionBean(results.getJSONObject(0)));
                        // The bean is serialized back to a string so that onPostExecute can
                        // rebuild it on the main thread.
                        jRet.put("data", items.get(0).toJSONString());
                    }
                    jRet.put("state", "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jRet;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                String rState = JSONUtils.getString(result, "state", "0");
                // state "1" is put only after data, so on success the "0" default for data is not
                // used.
                String rData = JSONUtils.getString(result, "data", "0");
                if ("1".equals(rState)) {
                    QuestionBean bean = new QuestionBean(rData);
                    // getAns is parsed as a long. A non-numeric value throws
                    // NumberFormatException, which is caught, so neither CourseBiz nor the header
                    // changes. Otherwise the count is stored under the question id, and the header
                    // is redrawn from courseBean.
                    CourseBiz.getInstance().setReply(bean.getQid(), Long.valueOf(bean.getAns()));
                    courseBean.setReplyCount(Long.valueOf(bean.getAns()));
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 请求网络
    private void request(int msg) {
        // Loads the answers for courseBean on a new thread and ends each path by sending one
        // message. msg carries the AnsBean list on state "1"; Handler_Page_Set_Toast is sent on a
        // non-200 code, Handler_Start_Common_Toast with rspMsg on any other state, and
        // Handler_Page_Request_Data_End on an exception. Each of these handler cases hides the
        // progress dialog opened by Handler_Start_Data.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jParam = new JSONObject();
                    jParam.put("deviceType", "1");
                    jParam.put("deviceId", SystemUtils.getDeviceId(ActCourseDetail.this));
                    jParam.put("token", UserBiz.getToken());
                    jParam.put("uid", UserBiz.getUid());
                    jParam.put("qid", courseBean.getId());
                    JSONObject body = HttpService.requestValid(UrlBean.getListQuestionAns(), "POST", jParam);

                    String code = JSONUtils.getString(body, "code", "-1");
                    if (!"200".equals(code)) {
                        Message message = Message.obtain();
                        message.what = Handler_Page_Set_Toast;
                        message.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(message);
                        return;
                    }

                    String ret = JSONUtils.getString(body, "ret", "");
                    JSONObject jsonResult = new JSONObject(ret);
                    String state = jsonResult.getString("state");

                    // obj is set only on state "1", where it holds the list. The null check below
                    // fills in rspMsg for the other outcomes, so the dialog shows the server's
                    // text.
                    Message message = Message.obtain();
                    if ("0".equals(state)) {
                        message.what = Handler_Start_Common_Toast;
                    } else if ("1".equals(state)) {
                        // The handler passes Handler_Page_Set_Data here, so a success replaces the
                        // adapter's list, even with an empty one.
                        message.what = msg;
                        final JSONArray results = jsonResult.getJSONArray("result");
                        ArrayList<AnsBean> items = new ArrayList<>();
                        if (results != null) {
                            int len = results.length();
                            for (int i = 0; i < len; i++) {
                                items.add(new AnsBean(results.getJSONObject(i)));
                            }
                        }
                        message.obj = items;
                    } else {
                        message.what = Handler_Start_Common_Toast;
                    }

                    if (message.obj == null) {
                        message.obj = JSONUtils.getString(jsonResult, "rspMsg", "");
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or network exception only ends the refresh and hides the progress
                    // dialog; no message is shown to the user.
                    handler.sendEmptyMessage(Handler_Page_Request_Data_End);
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before the following onResume, so a posted answer triggers both a
        // list reload and a reply count sync.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_POSTANS) {
            handler.sendEmptyMessage(Handler_Start_Data);
        }
    }

    /**
     * Position 0 is always the course header, and positions 1..n map to data[0..n-1]. For example,
     * 3 answers give getCount 4, and position 2 shows data.get(1).
     */
    class CourseDetailAdapter extends BaseAdapter {

        private final int TYPE_QUESTION = 0;
        private final int TYPE_ANS = 1;
        /**
         * One listener is shared by the like area of every answer row. The row's AnsBean is read
         * from tag_data_first, with the same per-view 1000 ms click guard as the reply button.
         */
        View.OnClickListener goodActionOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime > 1000)) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    AnsBean ab = (AnsBean) v.getTag(R.id.tag_data_first);
                    if (ab != null) {
                        postGood(ab);
                    }
                }
            }
        };
        ArrayList<AnsBean> data;

        CourseDetailAdapter() {
            data = new ArrayList<>();
        }

        /**
         * Clears the list and refills it in place, so the adapter keeps the same ArrayList
         * instance; the load result arrives here from the handler.
         */
        public void changeData(ArrayList<AnsBean> datas) {
            data.clear();
            this.data.addAll(datas);
            notifyDataSetChanged();
        }

        public void addData(ArrayList<AnsBean> datas) {
            this.data.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return courseBean;
            } else {
                return data.get(position - 1);
            }
        }

        /**
         * Does a linear search by aid and returns the first match. An empty or null aid returns
         * null at once, as does an aid that is not found.
         */
        AnsBean findItem(String aid) {
            if (TextUtils.isEmpty(aid)) {
                return null;
            }
            for (int j = 0; j < data.size(); j++) {
                if (aid.equals(data.get(j).getAid())) {
                    return data.get(j);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position other than 0 is an answer row.
            return position == 0 ? TYPE_QUESTION : TYPE_ANS;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View res = null;
            int type = getItemViewType(position);
            if (type == TYPE_QUESTION) {
                res = getViewQuestion(position, convertView, parent);
            } else {
                res = getViewAns(position, convertView, parent);
            }
            return res;
        }

        private View getViewQuestion(int position, View convertView, ViewGroup parent) {
            // A new header is inflated on every call and convertView is not reused, so the values
            // come fresh from courseBean after each notifyDataSetChanged.
            View view = inflater.inflate(R.layout.act_course_detail_lv_header, parent, false);
            TextView title = view.findViewById(R.id.title);
            TextView time = view.findViewById(R.id.time);
            TextView content = view.findViewById(R.id.content);
            TextView replyCount = view.findViewById(R.id.replyCount);
            TextView viewCount = view.findViewById(R.id.viewCount);
            TextView tv_item_ans_count = view.findViewById(R.id.tv_item_ans_count);

            title.setText(courseBean.getTitle());
            time.setText(courseBean.getDesc2());
            content.setText(courseBean.getDesc());
            replyCount.setText("" + courseBean.getReplyCount());
            viewCount.setText("" + courseBean.getViewCount());
            // The reply count appears twice: once on its own and once wrapped in fixed text.
            tv_item_ans_count.setText("共" + courseBean.getReplyCount() + "个");

            // The tag carries the course to onOpenWebView, which reads it back with getTag.
            view.setTag(courseBean);
            view.setOnClickListener(onOpenWebView);

            return view;
        }

        private View getViewAns(int position, View convertView, ViewGroup parent) {
            AnsBean item = (AnsBean) getItem(position);
            // As with the header, every answer row is inflated anew.
            View view = inflater.inflate(R.layout.act_course_detail_lv_item, parent, false);
            TextView ansNickname = view.findViewById(R.id.ans_nickname);
            TextView ansTime = view.findViewById(R.id.ans_time);
            TextView ansContent = view.findViewById(R.id.ans_content);
            TextView tv_item_good_count = view.findViewById(R.id.tv_item_good_count);
            View item_good_count = view.findViewById(R.id.item_good_count);

            ansNickname.setText(item.getNickname());
            ansTime.setText(item.getCreateTime());
            ansContent.setText(item.getContent());
            tv_item_good_count.setText(item.getGood());

            // The like state is looked up per answer and per current uid. "1" shows the highlight
            // colour and the good_1 icon; any other value shows good_0.
            String state = ClientDataBiz.getGoodState(item.getAid(), UserBiz.getUid());
            if ("1".equals(state)) {
                tv_item_good_count.setTextColor(getResources().getColor(R.color.hightlight));
                tv_item_good_count.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good_1), null, null, null);
            } else {
                tv_item_good_count.setTextColor(getResources().getColor(R.color.main_text_color_3));
                tv_item_good_count.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good_0), null, null, null);
            }

            // The clickable area is item_good_count, not the count text, and it carries the row's
            // AnsBean for goodActionOnClick.
            item_good_count.setTag(R.id.tag_data_first, item);
            item_good_count.setOnClickListener(goodActionOnClick);
            return view;
        }

        private void postGood(AnsBean ab) {
            // A logged-out user gets a one-button dialog whose listener is empty, and no request
            // is sent; a logged-in user starts GoodAsyncTask.
            if (!UserBiz.isUserLogin()) {
                DialogUtils.showDialogOneButton(ActCourseDetail.this, R.string.dlg_title, R.string.login_first, R.string.sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                GoodAsyncTask task = new GoodAsyncTask();
                task.execute(ab);
            }
        }

        /**
         * Sends a like for one answer unless ClientDataBiz already records one for this aid and
         * user. The result has "state" "1" only when the server's own state is "1".
         */
        class GoodAsyncTask extends AsyncTask<AnsBean, Void, JSONObject> {
            @Override
            protected JSONObject doInBackground(AnsBean... param) {
                AnsBean ab = param[0];
                String state = ClientDataBiz.getGoodState(ab.getAid(), UserBiz.getUid());
                JSONObject jRet = new JSONObject();
                if ("1".equals(state)) {
                    // already liked: nothing is sent
                    try {
                        jRet.put("state", "0");
                        jRet.put("aid", ab.getAid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return jRet;
                }
                try {
                    // As in the sync task, the result starts out as a failure, so early returns
                    // and exceptions leave state "0".
                    jRet.put("state", "0");
                    jRet.put("aid", ab.getAid());
                    jRet.put("uid", UserBiz.getUid());
                    jRet.put("rspMsg", "操作失败..");

                    JSONObject jParam = new JSONObject();
                    jParam.put("deviceType", "1");
                    jParam.put("deviceId", SystemUtils.getDeviceId(ActCourseDetail.this));
                    jParam.put("token", UserBiz.getToken());
                    jParam.put("uid", UserBiz.getUid());
                    jParam.put("aid", ab.getAid());
                    JSONObject body = HttpService.requestValid(UrlBean.getSetAnsGood(), "POST", jParam);

                    String code = JSONUtils.getString(body, "code", "-1");
                    if (!"200".equals(code)) {
                        jRet.put("state", "0");
                        jRet.put("rspMsg", getResources().getString(R.string.msg_invalid_request));
                        return jRet;
                    }

                    String ret = JSONUtils.getString(body, "ret", "");
                    JSONObject jsonResult = new JSONObject(ret);
                    // Named state2 to keep it apart from the local like state read at the start.
                    String state2 = jsonResult.getString("state");

                    if ("0".equals(state2)) {
                        jRet.put("state", "0");
                        jRet.put("rspMsg", JSONUtils.getString(jsonResult, "rspMsg", ""));
                    } else if ("1".equals(state2)) {
                        jRet.put("state", "1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jRet;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                try {
                    // The already-liked path never sets state "1", so it changes nothing here.
                    String state = JSONUtils.getString(result, "state", "0");
                    String aid = JSONUtils.getString(result, "aid", "0");
                    if ("1".equals(state)) {
                        // The like is saved under the aid and the uid echoed in the result, before
                        // the count is touched, so a later parse failure still leaves it recorded.
                        ClientDataBiz.setGoodState(aid, JSONUtils.getString(result, "uid", "0"), "1");

                        AnsBean ansBean = adapter.findItem(aid);
                        if (ansBean != null) {
                            // The text count is parsed and incremented, e.g. "41" becomes "42". A
                            // non-numeric count throws, and the catch skips the redraw.
                            ansBean.setGood("" + (Long.valueOf(ansBean.getGood()) + 1));
                        }

                        // The redraw makes getViewAns read the new like state and count.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Opens the header course in ActWebView with its type, id and title, and calls
     * CourseBiz.setLearning with its id first. A click within 1000 ms of the last accepted one is
     * ignored, using the activity-wide lastTime rather than a view tag.
     */
    private View.OnClickListener onOpenWebView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                lastTime = System.currentTimeMillis();
                CourseBean bean = (CourseBean) v.getTag();
                if (bean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("type", bean.getType() + "");
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("title", bean.getTitle());
                    intent.setClass(ActCourseDetail.this, ActWebView.class);
                    CourseBiz.getInstance().setLearning(bean.getId());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Stays null until the first accepted header click.
     */
    private Long lastTime;

    /**
     * These are message codes for MyHandler; they must stay distinct from one another.
     */
    private final static int Handler_Page_Set_Data = 112;
    private final static int Handler_Start_Data = 111;
    private final static int Handler_Page_Request_Data_End = 12;
    private final static int Handler_Page_Set_Toast = 1;
    private final static int Handler_Start_Common_Toast = 2;

    /**
     * Static and holding only a weak reference, so a pending message, such as the 300 ms delayed
     * start, does not keep a finished activity alive. Once the activity is collected, messages are
     * dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ActCourseDetail> activity;

        MyHandler(ActCourseDetail act) {
            this.activity = new WeakReference<ActCourseDetail>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActCourseDetail act = activity.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case Handler_Page_Set_Data:
                    // obj is the ArrayList built in request for this code, so the unchecked cast
                    // matches.
                    act.adapter.changeData((ArrayList<AnsBean>) msg.obj);
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    break;
                case Handler_Start_Data:
                    // The dialog opened here is closed by Handler_Page_Set_Data,
                    // Handler_Page_Request_Data_End or the two error cases.
                    ProgressUtils.showProgress(act, R.string.progress_title, R.string.progress_dealing);
                    // The progress dialog is shown before the thread starts, so the result message
                    // always arrives after it.
                    act.request(Handler_Page_Set_Data);
                    break;
                case Handler_Page_Request_Data_End:
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    break;
                case Handler_Page_Set_Toast:
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    // For this code, obj is the invalid-request string from resources.
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case Handler_Start_Common_Toast:
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    // The dialog text is the server's rspMsg, which may be empty.
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, null);
                    break;

            }
        }
    }
}
