/*
 * Shows a pull-to-refresh list of questions that can reload from the first page or append the next
 * page, and lets a logged-in user open the screen for posting a new one. Pulls, onResume and the
 * worker threads all go through MyHandler messages. A REQUEST_* message shows progress and starts
 * request on a new thread. That thread posts a *_DONE or error message back, and the handler
 * applies it to QuestionAdapter on the thread that created the handler. The adapter's list is the
 * only page state, and the timestamp of its last item is the cursor for the next page.
 */
package com.wellarex.job.fragment;

import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellarex.job.App;
import com.wellarex.job.R;
import com.wellarex.job.act.ActFabiao;
import com.wellarex.job.act.ActOneKeyLogin;
import com.wellarex.job.act.ActPostAns;
import com.wellarex.job.act.ActQuestionDetail;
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

public class FragQuestion extends Fragment {
    /**
     * Message codes for MyHandler. Each REQUEST_* code starts a load and its *_DONE partner
     * applies the result. MSG_TOAST and MSG_ERROR_LOAD_MORE_DATA fall into one shared case.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ERROR_LOAD_MORE_DATA = 2;
    private static final int REQUEST_FIRST = 111;
    private static final int REQUEST_FIRST_DONE = 112;
    private static final int REQUEST_LOAD_MORE = 113;
    private static final int REQUEST_LOAD_MORE_DONE = 114;

    /**
     * Without a login, only a one-button dialog is shown, and its button opens ActOneKeyLogin. The
     * return keeps the posting screen from opening behind the dialog.
     */
    View.OnClickListener addOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //如果用户尚未登录，则提示登录
            if (!UserBiz.isUserLogin()) {
                DialogUtils.showDialogOneButton(getActivity(), R.string.dlg_title, R.string.login_first, R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ActOneKeyLogin.class);
                        startActivity(intent);
                    }
                });
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActFabiao.class);
            startActivity(intent);
        }
    };

    ImageView btnAdd;

    PullToRefreshListView pullToRefreshListView;
    ListView lv;
    private QuestionAdapter adapter;

    LayoutInflater inflater;

    /**
     * True until a load completes. It is set again whenever the view is first inflated, so
     * onResume always loads then. Failed loads leave it true, so the next resume tries again.
     */
    boolean firstOpen = true;
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000). onResume reloads when the stored
     * last-view time is older than this.
     */
    private long TIME_DIFF = 10 * 60 * 1000;

    /**
     * Created in onCreate on the main thread, so its messages are handled there. The pull
     * listeners and worker threads reach the UI only through it.
     */
    private MyHandler handler = null;
    public Object mPauseLock = new Object();

    /**
     * A header pull reloads the first page and a footer pull loads the next one. Both go through
     * the handler, so they get the same progress and completion handling as onResume.
     */
    private PullToRefreshBase.OnRefreshListener headerListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh() {
            handler.sendEmptyMessage(REQUEST_FIRST);
        }
    };
    private PullToRefreshBase.OnRefreshListener footerListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh() {
            handler.sendEmptyMessage(REQUEST_LOAD_MORE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handler == null) {
            handler = new MyHandler(this);
        }
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated view is kept and returned on every later call. A view that still has a
        // parent cannot be added elsewhere, so it is first removed from that old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_question, container, false);

            btnAdd = view.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(addOnClickListener);

            // The wrapper only reports pulls. The inner ListView it returns is the one that holds
            // the adapter.
            pullToRefreshListView = view.findViewById(R.id.lvResult);
            pullToRefreshListView.setHeaderOnRefreshListener(headerListener);
            pullToRefreshListView.setFooterOnRefreshListener(footerListener);
            lv = pullToRefreshListView.getRefreshableView();

            adapter = new QuestionAdapter();
            lv.setAdapter(adapter);
            // A freshly inflated list is empty, so the next onResume must load no matter how
            // recent the stored time is.
            firstOpen = true;
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断。如果是从上个页面返回，那么不重新刷新
        if (firstOpen || System.currentTimeMillis() - ClientDataBiz.getLastViewQuestionTime() > TIME_DIFF) {
            handler.sendEmptyMessage(REQUEST_FIRST);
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
         * The weak reference lets the fragment be collected while messages are still queued. Once
         * it is cleared, the message is dropped.
         */
        WeakReference<FragQuestion> fragment;

        MyHandler(FragQuestion fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragQuestion frag = fragment.get();
            if (frag == null) return;
            switch (msg.what) {
                case REQUEST_FIRST:
                    // The progress dialog is shown here and hidden in the *_DONE and error cases.
                    ProgressUtils.showProgress(frag.getActivity(), R.string.progress_title, R.string.progress_dealing);
                    frag.request(null, REQUEST_FIRST_DONE);
                    break;
                case REQUEST_FIRST_DONE:
                    // Replaces the whole list with the first page, which may be empty.
                    frag.adapter.changeData((ArrayList<QuestionBean>) msg.obj);
                    frag.pullToRefreshListView.onRefreshComplete();
                    frag.firstOpen = false;
                    ProgressUtils.hideProgress();
                    break;
                //////////////////////加载更多的处理如下///////////////////////////
                case REQUEST_LOAD_MORE:
                    ProgressUtils.showProgress(frag.getActivity(), R.string.progress_title, R.string.progress_dealing);
                    // The last loaded item supplies the cursor. With an empty list it is null, so
                    // the request goes out like a first-page request and its result is appended to
                    // the empty list.
                    frag.request(frag.adapter.getLastItem(), REQUEST_LOAD_MORE_DONE);
                    break;
                case REQUEST_LOAD_MORE_DONE: {
                    // An empty page leaves the list as it is but still ends the refresh and hides
                    // the progress dialog.
                    frag.adapter.addData((ArrayList<QuestionBean>) msg.obj);
                    frag.pullToRefreshListView.onRefreshComplete();
                    frag.firstOpen = false;
                    ProgressUtils.hideProgress();
                    break;
                }
                case MSG_TOAST:
                case MSG_ERROR_LOAD_MORE_DATA:
                    // A failed load ends the refresh as well and shows the text it carries.
                    frag.pullToRefreshListView.onRefreshComplete();
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(frag.getActivity(), (String) msg.obj);
                    break;
            }
        }
    }

    private void request(final QuestionBean lastBean, final int msgNext) {
        // The cursor is read on the calling thread, before the worker starts.
        final String timestamp = lastBean == null ? null : lastBean.getTimestamp();
        // Each call starts its own thread, and every path through run posts exactly one message
        // back to the handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonReq = new JSONObject();
                    jsonReq.put("deviceType", "1");
                    jsonReq.put("deviceId", SystemUtils.getDeviceId(getActivity()));
                    jsonReq.put("token", UserBiz.getToken());
                    jsonReq.put("uid", UserBiz.getUid());
                    // With a null timestamp, org.json drops the key, so a first-page request
                    // carries no timestamp field.
                    jsonReq.put("timestamp", timestamp);
                    JSONObject json = HttpService.requestValid(UrlBean.getListQuestion(), "POST", jsonReq);
                    //首先判断返回结果是否失败
                    String code = JSONUtils.getString(json, "code", "-1");
                    if (!"200".equals(code)) {
                        Message msg = Message.obtain();
                        msg.what = MSG_TOAST;
                        // getResources needs an attached fragment. If it is detached, this throws
                        // and the catch posts the same text taken from the application.
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        return;
                    }
                    //判断rsp状态是不是正确的
                    String jStr = JSONUtils.getString(json, "ret", "");
                    // "ret" holds JSON text that is parsed again. If it is empty or missing, this
                    // throws and the catch posts MSG_TOAST.
                    JSONObject jsonRet = new JSONObject(jStr);
                    String state = jsonRet.getString("state");
                    Message msg = Message.obtain();
                    // State "0" posts MSG_ERROR_LOAD_MORE_DATA, and "1" posts msgNext with the
                    // list, which may be empty. Any other state posts MSG_TOAST.
                    if ("0".equals(state)) {
                        msg.what = MSG_ERROR_LOAD_MORE_DATA;
                    } else if ("1".equals(state)) {
                        msg.what = msgNext;
                        JSONArray jArray = jsonRet.getJSONArray("result");
                        ArrayList<QuestionBean> array = new ArrayList<>();
                        if (jArray != null) {
                            int length = jArray.length();
                            for (int i = 0; i < length; i++) {
                                array.add(new QuestionBean(jArray.getJSONObject(i)));
                            }
                        }
                        msg.obj = array;
                    } else {
                        msg.what = MSG_TOAST;
                    }
                    // Only the state "1" branch fills obj. The other two cases get the server's
                    // rspMsg, or an empty string, as their toast text.
                    if (msg.obj == null) {
                        msg.obj = JSONUtils.getString(jsonRet, "rspMsg", "");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The application's resources, since the fragment may be detached by now.
                    Message msg = Message.obtain();
                    msg.what = MSG_TOAST;
                    msg.obj = App.getInstance().getString(R.string.msg_invalid_request);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Holds the questions in the order the server returned them. In this file only the handler
     * calls changeData and addData, so the list changes only on the handler's thread.
     */
    class QuestionAdapter extends BaseAdapter {
        ArrayList<QuestionBean> data = new ArrayList<QuestionBean>();

        private QuestionAdapter() {

        }

        //一个获取最后一个
        private QuestionBean getLastItem() {
            // An empty list gives null, which request treats as having no cursor.
            if (data.size() == 0) {
                return null;
            }
            return data.get(data.size() - 1);
        }

        public void changeData(ArrayList<QuestionBean> array) {
            // Clearing and refilling keeps the same list instance that getCount and getView read.
            data.clear();
            data.addAll(array);
            notifyDataSetChanged();
        }

        public void addData(ArrayList<QuestionBean> array) {
            data.addAll(array);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public QuestionBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated with the inflater stored in onCreateView and are reused when
                // the list hands back a recycled view. Every text, visibility and listener below
                // is set on each call, so nothing is left over from the row's previous item.
                convertView = inflater.inflate(R.layout.item_question, parent, false);
            }
            TextView tvTitle = convertView.findViewById(R.id.content_title);
            TextView tvTime = convertView.findViewById(R.id.content_time);
            TextView tvContent = convertView.findViewById(R.id.content_content);

            TextView tvItemAnsCount = convertView.findViewById(R.id.tv_item_ans_count);
            TextView tvItemAns = convertView.findViewById(R.id.tv_item_ans);
            View ansLayout = convertView.findViewById(R.id.item_ans);


            QuestionBean bean = getItem(position);
            tvTitle.setText(bean.getTitle());
            tvTime.setText(bean.getCreateTime());
            tvContent.setText(bean.getContent());
            // Empty or null content hides the text view, so the row collapses.
            if (TextUtils.isEmpty(bean.getContent())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }
            tvItemAnsCount.setText("回复 " + bean.getAns());
            // Only state "1" makes the answer area clickable. In every other state its listener is
            // cleared, because a recycled row may still carry one from an earlier item.
            if ("1".equals(bean.getState())) {
                tvItemAns.setText(R.string.ans_state_yes);
                // The bean is kept in a view tag, so the listener reads the row's current item at
                // click time instead of one captured when the listener was made.
                ansLayout.setTag(R.id.tag_data_first, bean);
                ansLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                        // The last click time is stored on the view itself, so taps within 1000 ms
                        // are ignored. A tap at t=0 opens the screen, one at t=600 ms does
                        // nothing, and one at t=1200 ms opens it again.
                        if (lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000) {
                            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                            QuestionBean qBean = (QuestionBean) v.getTag(R.id.tag_data_first);
                            //点击跳转
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActPostAns.class);
                            intent.putExtra("qid", qBean.getQid());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                tvItemAns.setText(R.string.ans_state_no);
                ansLayout.setOnClickListener(null);
            }
            // The whole row uses the same tag-and-throttle scheme, with its own time stored on
            // convertView, separate from the answer area's. The detail screen receives the bean as
            // JSON text under "data".
            convertView.setTag(R.id.tag_data_first, bean);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                    if (lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000) {
                        v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                        QuestionBean qBean = (QuestionBean) v.getTag(R.id.tag_data_first);
                        //点击跳转
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ActQuestionDetail.class);
                        intent.putExtra("data", qBean.toJSONString());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
