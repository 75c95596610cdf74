/*
 * Lists incoming friend requests and lets the user accept or reject each one. A button tap hides
 * that row's buttons, shows a notice, and posts the request id, the current user id and state 2 or
 * 3 through HttpPostData. The asynchronous reply reaches checkCallBack1 for accept or
 * checkCallBack2 for reject. Each callback parses the JSON into a Message whose arg1 holds one of
 * the result codes and sends it to mHandler, which shows the matching toast on the handler's
 * thread.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.CheckFriend;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckFriendsAddAdapter extends BaseAdapter {

    /*
     * state 对方请求添加的状态 2：接受 3：拒绝
     */

    public static final int CHECK_STATE_ACCECPT = 2;
    /**
     * The two CHECK_STATE values are sent as the "state" parameter: 2 accepts, 3 rejects.
     */
    public static final int CHECK_STATE_REJECT = 3;
    private Context mContext;
    private List<CheckFriend> checkList;
    HttpPostData mHttpPostData;
    /**
     * These are the result codes carried in Message.arg1. Each failure code is the negative of its
     * success code, and -103 marks a transport failure for either action.
     */
    public static final int ACCECPT_SUCCESS = 100;
    public static final int ACCECPT_FAIL = -100;
    public static final int REJECT_SUCCESS = 101;
    public static final int REJECT_FAIL = -101;
    public static final int NETWORLK_FAIL = -103;

    public CheckFriendsAddAdapter(Context context, List<CheckFriend> checkList) {
        mContext = context;
        this.checkList = checkList;
        mHttpPostData = HttpPostData.getInstance();
    }

    /**
     * Swaps in the new list by reference and redraws at once.
     */
    public void update(List<CheckFriend> checkList) {
        this.checkList = checkList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can exist before any data arrives.
        return (checkList != null) ? checkList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (checkList != null) ? checkList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row and holder are built on every call and convertView is never reused, so the
        // holder captured by the click listeners always belongs to this row.
        final CheckFriend curFriend = checkList.get(position);

        final ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_checkfriends_layout, parent, false);
        viewHolder.checkfrend_accept_bt = (Button) view.findViewById(R.id.checkfrend_accept_bt);
        viewHolder.checkfrend_reject_bt = (Button) view.findViewById(R.id.checkfrend_reject_bt);
        viewHolder.checkfriend_acount = (TextView) view.findViewById(R.id.checkfriend_acount);
        viewHolder.checkfriend_name = (TextView) view.findViewById(R.id.checkfriend_name);
        viewHolder.checkfriend_user_iocn = (RoundImageView) view.findViewById(R.id.checkfriend_user_iocn);

        viewHolder.checkfriends_bt_layout = (LinearLayout) view.findViewById(R.id.checkfriends_bt_layout);
        viewHolder.checkfriends_notice_layout = (LinearLayout) view.findViewById(R.id.checkfriends_notice_layout);
        viewHolder.checkfriends_notice_tx = (TextView) view.findViewById(R.id.checkfriends_notice_tx);

        view.setTag(viewHolder);

        String mes = curFriend.getMes();
        // The message line shows a single space when the value is empty or the literal text
        // "null".
        if (!TextUtils.isEmpty(mes) && !("null").equals(mes)) {
            viewHolder.checkfriend_acount.setText(curFriend.getMes() + "");
        } else {
            viewHolder.checkfriend_acount.setText(" ");
        }

        viewHolder.checkfriend_name.setText(curFriend.getNa() + "");

        String ic = curFriend.getIc();
        // The same empty/"null" filter applies to the icon URL. No options are passed, so
        // ImageLoader's defaults apply.
        if (!TextUtils.isEmpty(ic) && !("null").equals(ic)) {
            ImageLoader.getInstance()
                       .displayImage(curFriend.getIc(), viewHolder.checkfriend_user_iocn);
        }

        viewHolder.checkfrend_accept_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The buttons are hidden before the request is sent, so this row cannot fire a
                // second request while the reply is pending.
                viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
                viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
                viewHolder.checkfriends_notice_tx.setText(R.string.accept);

                // The request's id is sent as "oid". The user's own id is added inside
                // CheckAddFriend.
                CheckAddFriend(curFriend.getId(), CHECK_STATE_ACCECPT, checkCallBack1);
            }
        });

        viewHolder.checkfrend_reject_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
                viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
                viewHolder.checkfriends_notice_tx.setText(R.string.reject);

                CheckAddFriend(curFriend.getId(), CHECK_STATE_REJECT, checkCallBack2);

            }
        });

        return view;
    }

    private class ViewHolder {

        Button checkfrend_accept_bt, checkfrend_reject_bt;
        TextView checkfriend_acount;
        TextView checkfriend_name;
        RoundImageView checkfriend_user_iocn;
        LinearLayout checkfriends_bt_layout;
        LinearLayout checkfriends_notice_layout;
        TextView checkfriends_notice_tx;
    }

    /**
     * Dispatches on arg1, not on what. Any code not listed shows nothing.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.arg1) {
                case ACCECPT_SUCCESS:
                    showNotice("成功添加");
                    break;
                case ACCECPT_FAIL:
                    showNotice("添加失败");
                    break;
                case REJECT_SUCCESS:
                    showNotice("拒绝成功");
                    break;
                case REJECT_FAIL:
                    showNotice("拒绝失败");
                    break;
                case NETWORLK_FAIL:
                    showNotice("网络异常");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Sends nothing when no user is logged in. In that case no callback runs and no toast appears.
     * The three parameters are encoded by ParamsUtils.toPostStr.
     */
    private void CheckAddFriend(String oid, int state, HttpRequestResultCallback checkCallBack) {

        if (MyApplication.APP_USER != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("oid", oid);
            params.put("id", MyApplication.APP_USER.getId() + "");
            params.put("state", state + "");
            mHttpPostData.asyncUploadStr(Config.host_CheckAddFriend, ParamsUtils.toPostStr(params), checkCallBack);
        }
    }

    /**
     * Handles accept replies. The result is success only when integer field "z" equals 1. For
     * example, {"z":1} gives ACCECPT_SUCCESS, {"z":0} gives ACCECPT_FAIL, and a missing "z" throws
     * JSONException, which also gives failure.
     */
    private HttpRequestResultCallback checkCallBack1 = new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            try {
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                // A body that parses to a non-object value throws ClassCastException, which counts
                // as failure too.
                JSONObject reslutObj = (JSONObject) jsonTokener.nextValue();
                int code = reslutObj.getInt("z");
                Message msg = new Message();

                if (code == 1) {
                    msg.arg1 = ACCECPT_SUCCESS;
                } else {
                    msg.arg1 = ACCECPT_FAIL;
                }
                mHandler.sendMessage(msg);

            } catch (JSONException | ClassCastException e) {
                Message msg = new Message();
                msg.arg1 = ACCECPT_FAIL;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.arg1 = NETWORLK_FAIL;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Mirrors checkCallBack1 for reject replies, using the REJECT codes. The rule is the same: "z"
     * equal to 1 means success.
     */
    private HttpRequestResultCallback checkCallBack2 = new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            try {

                JSONTokener jsonTokener = new JSONTokener(resultStr);
                // A reply that is not a JSON object is caught below and reported as REJECT_FAIL.
                JSONObject reslutObj = (JSONObject) jsonTokener.nextValue();
                int code = reslutObj.getInt("z");
                Message msg = new Message();

                if (code == 1) {
                    msg.arg1 = REJECT_SUCCESS;
                } else {
                    msg.arg1 = REJECT_FAIL;
                }
                mHandler.sendMessage(msg);

            } catch (JSONException | ClassCastException e) {
                Message msg = new Message();
                msg.arg1 = REJECT_FAIL;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.arg1 = NETWORLK_FAIL;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Uses the adapter's context with a short duration, so it works only if that context can show
     * toasts.
     */
    private void showNotice(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT)
                 .show();
    }
}
