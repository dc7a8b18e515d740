/*
 * Shows one question with its answers in a pull-to-refresh list and lets the user like answers or
 * open the answer screen. The question arrives as a string in the "data" extra and is parsed into
 * questionBean. A load runs 300 ms after creation, on every pull-down and after a successful
 * return from ActPostAns: MyHandler shows progress and calls request, whose worker thread posts
 * back either the parsed answer list or an error text. QuestionDetailAdapter puts the question in
 * row 0 and the answers after it. Its like button runs GoodAsyncTask, which records a successful
 * like through ClientDataBiz and raises the count shown.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.QuestionBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.component.lib.PullToRefreshBase;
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

public class ActQuestionDetail extends Activity implements View.OnClickListener {
    PullToRefreshListView pullToRefreshListView;
    MyHandler handler;
    LayoutInflater inflater;
    QuestionDetailAdapter adapter;
    ListView lv;
    /**
     * Request code for ActPostAns; a RESULT_OK under this code triggers a reload in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_POSTANS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail);
        handler = new MyHandler(this);
        inflater = LayoutInflater.from(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_question_detail);
        String data = getIntent().getStringExtra("data");
        // questionBean is built here, before the adapter and the delayed request, because both
        // read it.
        questionBean = new QuestionBean(data);
        pullToRefreshListView = findViewById(R.id.lvResult);
        pullToRefreshListView.setHeaderOnRefreshListener(headerListener);
        lv = pullToRefreshListView.getRefreshableView();
        adapter = new QuestionDetailAdapter();
        lv.setAdapter(adapter);
        // The first load goes through the handler 300 ms later and uses the same path as a
        // pull-down refresh.
        handler.sendEmptyMessageDelayed(MyHandler.QUESTION_DETAIL_REQUEST_INIT, 300);
        // The reply button is shown only when the question's state is "1"; any other state hides
        // it.
        if ("1".equals(questionBean.getState())) {
            findViewById(R.id.reply).setVisibility(View.VISIBLE);
            findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last accepted click time is stored on the view, and a click counts only
                    // if it comes more than 1000 ms later. Clicks at 0 and 600 ms open one screen;
                    // a third click at 1200 ms opens another.
                    Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                    if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime > 1000)) {
                        v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                        Intent intent = new Intent();
                        intent.setClass(ActQuestionDetail.this, ActPostAns.class);
                        intent.putExtra("qid", questionBean.getQid());
                        startActivityForResult(intent, REQUEST_CODE_POSTANS);
                    }
                }
            });
        } else {
            findViewById(R.id.reply).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMenuLeft:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Moves all UI updates onto the main thread, holds the activity weakly and drops messages once
     * it is gone. The local codes 111 to 113 share one switch with MsgBean's MSG_TOAST and
     * MSG_DIALOG, so their values must differ.
     */
    private static class MyHandler extends Handler {
        public static final int QUESTION_DETAIL_REQUEST_INIT = 111;
        public static final int QUESTION_DETAIL_REQUEST_INIT_SUCCESS = 112;
        public static final int QUESTION_DETAIL_REQUEST_UP = 113;

        WeakReference<ActQuestionDetail> activity;

        MyHandler(ActQuestionDetail activity) {
            this.activity = new WeakReference<ActQuestionDetail>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActQuestionDetail act = activity.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // INIT starts a load and passes INIT_SUCCESS as the message code the worker uses
                // to reply on success.
                case QUESTION_DETAIL_REQUEST_INIT:
                    ProgressUtils.showProgress(act, R.string.progress_title, R.string.progress_dealing);
                    act.request(MyHandler.QUESTION_DETAIL_REQUEST_INIT_SUCCESS);
                    break;
                case QUESTION_DETAIL_REQUEST_INIT_SUCCESS:
                    // The received list replaces the adapter's answers entirely. Every branch
                    // closes the refresh header and hides the progress, so a failed load never
                    // leaves either one spinning.
                    ArrayList<AnsBean> dataResult = (ArrayList<AnsBean>) msg.obj;
                    act.adapter.changeData(dataResult);
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    break;
                case MsgBean.MSG_TOAST:
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MsgBean.MSG_DIALOG:
                    act.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, null);
                    break;
            }
        }
    }

    QuestionBean questionBean;

    /**
     * Fetches the answers for questionBean's id on a new thread. msgNext is the message code used
     * when the server reports state "1", so the caller chooses the follow-up message.
     */
    private void request(final int msgNext) {
        new Thread() {
            public void run() {
                try {
                    JSONObject jRequestParams = new JSONObject();
                    jRequestParams.put("deviceType", "1");
                    jRequestParams.put("deviceId", SystemUtils.getDeviceId(ActQuestionDetail.this));
                    jRequestParams.put("token", UserBiz.getToken());
                    jRequestParams.put("uid", UserBiz.getUid());
                    jRequestParams.put("qid", questionBean.getQid());
                    JSONObject jResponse = HttpService.requestValid(UrlBean.getListQuestionAns(), "POST", jRequestParams);
                    String code = JSONUtils.getString(jResponse, "code", "-1");
                    if ("200".equals(code)) {
                        String ret = JSONUtils.getString(jResponse, "ret", "");
                        JSONObject jo = new JSONObject(ret);
                        String state = jo.getString("state");
                        Message msg = Message.obtain();
                        if ("0".equals(state)) {
                            msg.what = MsgBean.MSG_DIALOG;
                        } else if ("1".equals(state)) {
                            msg.what = msgNext;
                            // Each array element becomes an AnsBean in server order; an empty
                            // array leaves only the question row.
                            JSONArray result = jo.getJSONArray("result");
                            ArrayList<AnsBean> data = new ArrayList<AnsBean>();
                            if (result != null) {
                                int len = result.length();
                                for (int i = 0; i < len; i++) {
                                    data.add(new AnsBean(result.getJSONObject(i)));
                                }
                            }
                            msg.obj = data;
                        } else {
                            msg.what = MsgBean.MSG_DIALOG;
                        }
                        // Only success sets obj, so for state "0" or any unknown state the dialog
                        // text comes from rspMsg, which is empty when absent.
                        if (msg.obj == null) {
                            msg.obj = JSONUtils.getString(jo, "rspMsg", "");
                        }
                        handler.sendMessage(msg);
                    } else {
                        // A code other than "200" (a missing code reads as "-1") gives the generic
                        // invalid-request toast.
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    // Exceptions, such as a "ret" that is not JSON or a missing "state", end in
                    // the same toast, which also closes the refresh header.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MsgBean.MSG_TOAST, getResources().getString(R.string.msg_invalid_request)));
                }
            }
        }.start();
    }

    /**
     * A pull-down runs the same path as the first load, so the full answer list is fetched again
     * and replaced.
     */
    private PullToRefreshBase.OnRefreshListener headerListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(MyHandler.QUESTION_DETAIL_REQUEST_INIT);
        }
    };

    private PullToRefreshBase.OnRefreshListener footerListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(MyHandler.QUESTION_DETAIL_REQUEST_UP);
        }
    };

    /**
     * Row 0 is always the question, and row n (n ≥ 1) is answer data[n-1]. Having two view types
     * keeps the list from giving a question row's view to an answer row, or the reverse.
     */
    class QuestionDetailAdapter extends BaseAdapter {
        private final int TYPE_QUESTION = 0;
        private final int TYPE_ANS = 1;
        ArrayList<AnsBean> data;

        QuestionDetailAdapter() {
            data = new ArrayList<AnsBean>();
        }

        public void changeData(ArrayList<AnsBean> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        public void addData(ArrayList<AnsBean> data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra row is added for the question header: with 3 answers the count is 4, and
            // an empty list still shows the question.
            return data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return questionBean;
            } else {
                // The index is shifted by one for the header, so position 2 maps to data.get(1).
                return data.get(position - 1);
            }
        }

        /**
         * Linear search by answer id, used after a like completes. It returns null for an empty
         * id, or when the list was reloaded without that answer.
         */
        AnsBean findItem(String aid) {
            if (TextUtils.isEmpty(aid)) {
                return null;
            }
            for (int i = 0; i < data.size(); i++) {
                if (aid.equals(data.get(i).getAid())) {
                    return data.get(i);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_QUESTION;
            } else {
                return TYPE_ANS;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (getItemViewType(position) == TYPE_QUESTION) {
                return getViewQuestion(position, v, parent);
            } else {
                return getViewAns(position, v, parent);
            }
        }

        private View getViewQuestion(int position, View v, ViewGroup parent) {
            // A new row is inflated on each call and v is not used, so nothing bound here carries
            // over from a recycled view.
            View vMain = inflater.inflate(R.layout.item_detail_question, parent, false);
            TextView title = vMain.findViewById(R.id.content_title);
            TextView time = vMain.findViewById(R.id.content_time);
            TextView content = vMain.findViewById(R.id.content_content);
            TextView tvAnsCount = vMain.findViewById(R.id.tv_item_ans_count);
            title.setText(questionBean.getTitle());
            time.setText(questionBean.getCreateTime());
            content.setText(questionBean.getContent());
            // An empty question body hides the content view instead of leaving a blank gap.
            if (TextUtils.isEmpty(questionBean.getContent())) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }
            tvAnsCount.setText("共" + questionBean.getAns() + "个");
            return vMain;
        }

        private View getViewAns(int position, View v, ViewGroup parent) {
            AnsBean item = (AnsBean) getItem(position);
            View vMain = inflater.inflate(R.layout.item_detail_ans, parent, false);
            TextView nickname = vMain.findViewById(R.id.ans_nickname);
            TextView time = vMain.findViewById(R.id.ans_time);
            TextView content = vMain.findViewById(R.id.ans_content);
            TextView tvGoodCount = vMain.findViewById(R.id.tv_item_good_count);
            View btnGood = vMain.findViewById(R.id.item_good_count);
            nickname.setText(item.getNickname());
            time.setText(item.getCreateTime());
            content.setText(item.getContent());
            tvGoodCount.setText(item.getGood());
            // The like state is read from ClientDataBiz by answer id and current uid. "1" draws
            // the highlighted icon and colour; any other value draws the plain ones.
            String state = ClientDataBiz.getGoodState(item.getAid(), UserBiz.getUid());
            if ("1".equals(state)) {
                tvGoodCount.setTextColor(getResources().getColor(R.color.hightlight));
                Drawable d = getResources().getDrawable(R.drawable.good_1);
                tvGoodCount.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                tvGoodCount.setTextColor(getResources().getColor(R.color.main_text_color_3));
                Drawable d = getResources().getDrawable(R.drawable.good_0);
                tvGoodCount.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            // The answer is attached to the button so the shared listener knows which answer was
            // tapped.
            btnGood.setTag(R.id.tag_data_first, item);
            btnGood.setOnClickListener(goodActionOnClick);
            return vMain;
        }

        View.OnClickListener goodActionOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                // This uses the same 1000 ms per-view check as the reply button, so a quick double
                // tap sends a single like.
                if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime > 1000)) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    AnsBean item = (AnsBean) v.getTag(R.id.tag_data_first);
                    if (item != null) {
                        postGood(item);
                    }
                }
            }
        };

        private void postGood(AnsBean item) {
            // A user who is not logged in only sees the login dialog; its button does nothing and
            // the screen stays open.
            if (!UserBiz.isUserLogin()) {
                DialogUtils.showDialogOneButton(ActQuestionDetail.this, R.string.dlg_title, R.string.login_first, R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return;
            }
            new GoodAsyncTask().execute(item);
        }

        /**
         * Sends the like request off the UI thread and returns a small result object. "state" "1"
         * means the like was recorded; any other value means nothing changes on screen.
         */
        class GoodAsyncTask extends AsyncTask<AnsBean, Void, JSONObject> {
            @Override
            protected JSONObject doInBackground(AnsBean... aItem) {
                AnsBean item = aItem[0];
                String state = ClientDataBiz.getGoodState(item.getAid(), UserBiz.getUid());
                JSONObject jResult = new JSONObject();
                // An answer already liked on this device is not sent again; the result keeps state
                // "0", so onPostExecute does nothing.
                if ("1".equals(state)) {
                    try {
                        jResult.put("state", "0");
                        jResult.put("aid", item.getAid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The result is set to failure before the request, so an exception partway
                        // through still returns state "0" with its preset rspMsg.
                        jResult.put("state", "0");
                        jResult.put("aid", item.getAid());
                        // The uid is stored with the result so onPostExecute records the like for
                        // the user who made it.
                        jResult.put("uid", UserBiz.getUid());
                        jResult.put("rspMsg", "操作失败..");
                        JSONObject jRequestParams = new JSONObject();
                        jRequestParams.put("deviceType", "1");
                        jRequestParams.put("deviceId", SystemUtils.getDeviceId(ActQuestionDetail.this));
                        jRequestParams.put("token", UserBiz.getToken());
                        jRequestParams.put("uid", UserBiz.getUid());
                        jRequestParams.put("aid", item.getAid());
                        JSONObject jResponse = HttpService.requestValid(UrlBean.getSetAnsGood(), "POST", jRequestParams);
                        String code = JSONUtils.getString(jResponse, "code", "-1");
                        if ("200".equals(code)) {
                            String ret = JSONUtils.getString(jResponse, "ret", "");
                            JSONObject jo = new JSONObject(ret);
                            String stateRequest = jo.getString("state");
                            // Server state "1" turns the result into a success. "0" copies the
                            // server's message, and any other state leaves the preset failure in
                            // place.
                            if ("0".equals(stateRequest)) {
                                jResult.put("state", "0");
                                jResult.put("rspMsg", JSONUtils.getString(jo, "rspMsg", ""));
                            } else if ("1".equals(stateRequest)) {
                                jResult.put("state", "1");
                            }
                        } else {
                            jResult.put("state", "0");
                            jResult.put("rspMsg", getResources().getString(R.string.msg_invalid_request));
                            return jResult;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResult;
            }

            @Override
            protected void onPostExecute(JSONObject jResult) {
                try {
                    // Missing keys default to "0", so a result without "state" counts as a
                    // failure.
                    String state = JSONUtils.getString(jResult, "state", "0");
                    String aid = JSONUtils.getString(jResult, "aid", "0");
                    if ("1".equals(state)) {
                        // The like is recorded on the device first, so getViewAns draws it
                        // highlighted after the refresh.
                        ClientDataBiz.setGoodState(aid, JSONUtils.getString(jResult, "uid", "0"), "1");
                        AnsBean item = adapter.findItem(aid);
                        if (item != null) {
                            // The count is stored as text: "7" parses to 7 and is stored back as
                            // "8". A count that is not a number throws here, and the catch skips
                            // notifyDataSetChanged, although the like state is already saved.
                            long like = Long.valueOf(item.getGood());
                            like++;
                            item.setGood("" + like);
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActPostAns sets RESULT_OK only after a successful post, so a new answer triggers a full
        // reload; a cancelled answer screen leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_POSTANS:
                    handler.sendEmptyMessage(MyHandler.QUESTION_DETAIL_REQUEST_INIT);
                    break;
                default:
                    break;
            }
        }
    }
}
