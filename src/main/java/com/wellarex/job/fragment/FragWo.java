/*
 * Shows the signed-in user's nickname and fuDou value, opens other screens from tapped rows, and
 * checks for a newer app version. On each resume, initUser paints what UserBiz has stored. A
 * REQUEST_NEW message sent through MyHandler then starts requestUserInfo, whose background thread
 * asks the server for the user, may save or clear the stored user, and posts a message back so
 * initUser repaints on the main thread. The version row runs UpdateAsync: checkUpdate fetches a
 * JSON file off the main thread and leaves its description and link in the updateDesc and url
 * fields. onPostExecute passes them to doUpdate for a dialog that opens the link or the store
 * page.
 */
package com.wellarex.job.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellarex.job.R;
import com.wellarex.job.act.ActDashang;
import com.wellarex.job.act.ActOneKeyLogin;
import com.wellarex.job.act.ActRecharge;
import com.wellarex.job.act.ActSetting;
import com.wellarex.job.act.ActSuggestion;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.bean.UserBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FragWo  extends Fragment {

    private View view;
    /**
     * Built in onCreate with the no-argument Handler constructor, so it binds to the main thread's
     * Looper; the worker thread in requestUserInfo posts to it, and handleMessage runs on the main
     * thread.
     */
    private MyHandler handler = null;

    //防止多次请求
    boolean isRequestingNew = false;

    /**
     * Written by checkUpdate on the AsyncTask worker thread and read in onPostExecute on the main
     * thread; checkUpdate resets it to "" at the start of every check.
     */
    private String updateDesc = "";

    /**
     * Download link from the last version file; left as "" when the file has no "url", which makes
     * doUpdate send the user to the store page instead.
     */
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the main thread, which is why the handler created here delivers its
        // messages there.
        if(handler==null){
            handler = new MyHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initUser looks its text views up on it long after this method
        // returns.
        view = inflater.inflate(R.layout.fragment_wo, container, false);
        view.findViewById(R.id.item_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a separate AsyncTask, so two quick taps run two checks and can
                // show two results.
                new UpdateAsync().execute();
            }
        });


        view.findViewById(R.id.item_suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActSuggestion.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.item_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActSetting.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.item_dashang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActDashang.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.item_wode_fudou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user's tap on this row does nothing; no login screen is opened
                // here.
                if(!UserBiz.isUserLogin()){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActRecharge.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.user_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 复用最后点击时间, 避免1秒内重复点击
                Long lastTimeTag = (Long)v.getTag(R.id.tag_data_last_time);
                // The tag holds the time of the last accepted tap, and only accepted taps update
                // it: a tap at 5000 ms is stored, one at 5600 ms is dropped (600 < 1000) without
                // moving the tag, and one at 6100 ms is accepted.
                if(lastTimeTag!=null && System.currentTimeMillis()-lastTimeTag<1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                // A logged-in user's tap has no effect; only the logged-out branch navigates.
                if(UserBiz.isUserLogin()){
                    // 已经登录了
                }else{
                    // 未登录, 则跳到登录页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActOneKeyLogin.class);
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    /**
     * Repaints the header from UserBiz's stored data only, with no network call; it is reached
     * from onResume and from MSG_ACTION_RESET_ITEM.
     */
    private void initUser(){
        // Handler messages can arrive after the fragment is detached, when its views should not be
        // touched, so those calls stop here.
        if(!this.isAdded()){
            return;
        }
        if(UserBiz.isUserLogin()){
            UserBean userBean = UserBiz.getUserInfo();

            ((TextView)view.findViewById(R.id.user_tips)).setText("账号已登录，欢迎使用");
            ((TextView)view.findViewById(R.id.nickname)).setText(userBean.nickname);
            ((TextView)view.findViewById(R.id.tv_fudou)).setText(userBean.fuDou);

        }else{
            // Only this branch forces user_tips visible; the logged-in branch changes its text but
            // leaves its visibility as it was.
            TextView tvTips = view.findViewById(R.id.user_tips);
            tvTips.setText(R.string.wo_tips_not_login);
            tvTips.setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.nickname)).setText(R.string.str_not_login);
            ((TextView)view.findViewById(R.id.tv_fudou)).setText("0");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored data is painted first so the screen is filled before the server answers;
        // MSG_ACTION_RESET_ITEM repaints it afterwards.
        initUser();

        if(handler!=null) {
            // 每次显示时, 需要刷新当前保存的用户信息
            handler.sendEmptyMessage(MsgBean.REQUEST_NEW);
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

    /**
     * 持有弱引用，防止内存泄漏
     */
    private static class MyHandler extends Handler {
        WeakReference<FragWo> fragment;
        MyHandler(FragWo f){
            fragment = new WeakReference<FragWo>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference returns null once the fragment has been garbage-collected; the
            // message is then dropped.
            FragWo frag = fragment.get();
            if(frag==null){
                return;
            }
            switch(msg.what){
                case MsgBean.MSG_ACTION_RESET_ITEM:
                    frag.initUser();
                    break;
                case MsgBean.REQUEST_NEW:
                    frag.requestUserInfo();
                    break;

            }
        }
    }

    public Object mPauseLock = new Object();

    // 拉取用户信息
    private void requestUserInfo(){
        // A logged-out user gets no server request, so the screen keeps what initUser painted
        // during onResume.
        if(!UserBiz.isUserLogin()){
            return;
        }

        isRequestingNew = true;
        // 请求后台信息, 检查当前用户是否还处于登录状态, 如果未登录则清除本地的用户数据
        Thread thread = new Thread(){
            // The request runs on a new plain thread for each call because Android refuses network
            // I/O on the main thread.
            public void run(){
                try {
                    // The body is a JSON object with the device id and the token and uid that
                    // UserBiz holds, sent with POST.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "1");
                    jsonObject.put("deviceId", SystemUtils.getDeviceId(getActivity()));
                    jsonObject.put("token", UserBiz.getToken());
                    jsonObject.put("uid", UserBiz.getUid());
                    JSONObject responseObj = HttpService.requestValid(UrlBean.getGetUserInfo()
                            , "POST"
                            , jsonObject
                    );

                    // A missing "code" defaults to "-1", so a response without it is treated like
                    // any other code that is not "200".
                    String code = JSONUtils.getString(responseObj, "code", "-1");

                    if(!"200".equals(code)){
                        Message message = Message.obtain();
                        message.what = MsgBean.MSG_TOAST;
                        message.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(message);
                        return;
                    }

                    // 解析实际内容
                    String ret = JSONUtils.getString(responseObj, "ret", "");
                    // "ret" is itself a JSON text nested inside the response and is parsed a
                    // second time. If it is empty or has no "state", a JSONException is thrown,
                    // caught below and only printed.
                    JSONObject retJson = new JSONObject(ret);
                    String state = retJson.getString("state");
                    Message msg = Message.obtain();
                    // State "1" saves the returned user and posts MSG_ACTION_RESET_ITEM to repaint.
                    // "-1" clears local user data and posts it too, so the screen shows the
                    // logged-out state.
                    // "0" leaves local data unchanged.
                    if("0".equals(state)){
                        msg.what = MsgBean.MSG_DIALOG;
                    }else if("-1".equals(state)){
                        msg.what = MsgBean.MSG_ACTION_RESET_ITEM;
                        UserBiz.clearUserInfo();
                    }else if("1".equals(state)) {
                        msg.what = MsgBean.MSG_ACTION_RESET_ITEM;
                        String resultStr = JSONUtils.getString(retJson, "result", "{}");
                        UserBiz.saveUserInfo(new UserBean(resultStr));
                    }

                    // Message.obtain returns a message with obj cleared, and none of the branches
                    // above set it, so rspMsg from the nested JSON is attached here.
                    if(msg.obj==null){
                        msg.obj = JSONUtils.getString(retJson, "rspMsg", "");
                    }
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                isRequestingNew = false;
            }
        };
        thread.start();
    }



    /**
     * checkUpdate does network I/O in doInBackground and gives null when the check failed.
     * onPostExecute runs on the main thread, where the dialog or toast is shown.
     */
    class UpdateAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return checkUpdate();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The Boolean has three outcomes: null means the check failed and shows the
            // invalid-request toast; true opens the update dialog with the fields checkUpdate
            // filled; false shows the no-update toast.
            if(result == null){
                ToastUtils.showToast(getActivity(), R.string.msg_invalid_request);
            }else if(result){
                doUpdate(updateDesc, url);
            }else{
                ToastUtils.showToast(getActivity(), R.string.no_version_update);
            }
        }
    }

    /**
     * Returns true only when the server's versionCode is strictly greater than the installed one:
     * installed 12 with server 13 gives true, while 12 or 11 gives false. A file without
     * versionCode also gives false.
     */
    private Boolean checkUpdate(){
        updateDesc = "";
        boolean hasUpdate = false;
        int versionCode = SystemUtils.getVersionCode(getActivity().getApplication());
        try {
            String jsonStr = HttpService.getFile(getString(R.string.url_version));
            JSONObject json = new JSONObject(jsonStr);

            url = JSONUtils.getString(json, "url", "");
            // The literal two-character sequence backslash-n in the server text becomes a real
            // line break, so "Fix A\nFix B" typed that way shows as two lines.
            if(!json.isNull("desc")){
                // 支持多行
                updateDesc = json.getString("desc").replace("\\n", "\n");
            }

            // An empty or absent description falls back to the generic new-version string, so the
            // dialog never shows a blank message.
            if(TextUtils.isEmpty(updateDesc)){
                updateDesc = getString(R.string.version_new_available);
            }

            if(!json.isNull("versionCode")){
                // Going through toString accepts the value as a JSON number or a numeric string,
                // since either becomes "13" before parseInt.
                if(versionCode < Integer.parseInt(json.get("versionCode").toString())){
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Any exception, including a non-numeric versionCode, returns null above and is
        // reported as a failed request, not as no update.
        return hasUpdate;
    }


    /**
     * 弹出更新提示
     */
    private void doUpdate(String desc, final String url){
        // Both dialogs share the same title and buttons; only the action of the confirm button
        // differs, chosen by whether the version file supplied a link.
        if(TextUtils.isEmpty(url)){
            DialogUtils.showDialog(getActivity(), R.string.update_dialog_tips, desc, R.string.str_lijigengxin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    toGrade();
                }
            }, R.string.str_yihouzaishuo, null);

        }else{
            DialogUtils.showDialog(getActivity(), R.string.update_dialog_tips, desc, R.string.str_lijigengxin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openUrl(url);
                }
            }, R.string.str_yihouzaishuo, null);
        }

    }



    private void toGrade(){
        // A market: URI carrying this app's package name, handled by whichever app store is
        // installed.
        Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the intent; calling
        // startActivity then would throw ActivityNotFoundException, so the user is told instead.
        if(intent.resolveActivity(getActivity().getPackageManager()) == null){
            ToastUtils.showToast(getActivity(), R.string.no_market_found);
            DialogUtils.showDialogOneButton(getActivity(), R.string.dialog_tips, R.string.no_market_found, R.string.exit, null);
        }else{
            startActivity(intent);
        }
    }

    protected void openUrl(String url) {
        // Uses the same guard as toGrade; the failure dialog includes the link itself through the
        // format argument, so the user can still copy it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(intent.resolveActivity(getActivity().getPackageManager()) == null){
            DialogUtils.showDialogOneButton(getActivity(), R.string.dialog_tips
                    , getString(R.string.no_downloader_found, url)
                    , R.string.str_yihouzaishuo, null);
        }else{
            startActivity(intent);
        }
    }



}
