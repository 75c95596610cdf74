/*
 * Feeds a list view with chat messages, choosing for each row between a right-hand layout when the
 * sender id matches the logged-in user and a left-hand layout that also shows the sender name.
 * Every row gets a newly inflated view, an avatar loaded through the shared ImageLoader, the
 * message text and a formatted send time. The backing list is held by reference, so setMsgList and
 * clearData change what getCount reports. Nothing here calls notifyDataSetChanged, so callers must
 * do that after changing the data.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.tools.DateFormatTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list, so it must not be handed null, because getCount
     * and getView dereference it.
     */
    private List<MessageBean> msgList = new ArrayList<MessageBean>();
    private Context mContext;
    /**
     * One options object is shared by all rows. The loading image is shown both while downloading
     * and on failure, and images are cached on disk only.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                         .showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片
                                                         .showImageOnFail(R.drawable.loading) // 设置图片加载或解码过程中发生错误显示的图片
                                                         .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                                                         .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                                                         .build(); // 创建配置过得DisplayImageOption对象

    public ChatMessageAdapter(List<MessageBean> msgList, Context mContext) {
        this.msgList = msgList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MessageBean> getMsgList() {
        return msgList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean message = msgList.get(position);
        View v;
        // getUid() + "" turns the uid into text before comparing, so uid 42 matches a user id of
        // "42". MyApplication.APP_USER must be set when rows are drawn.
        if ((MyApplication.APP_USER.getId()).equals(message.getUid() + "")) {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_message_item_right, null);
            // The sent-progress view is shown only while the message's showPg flag is true.
            v.findViewById(R.id.sended).setVisibility(message.showPg ? View.VISIBLE : View.GONE);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_message_item_left, null);
            TextView tv_username = (TextView) v.findViewById(R.id.tv_username);
            // Appending "" means a null name is displayed as the text "null".
            tv_username.setText(message.getSnm() + "");
        }
        RoundImageView iv_userhead = (RoundImageView) v.findViewById(R.id.iv_userhead);
        String pic = message.getPic();
        // Empty URLs and the literal text "null" are skipped, so the freshly inflated avatar keeps
        // its layout default.
        if (!TextUtils.isEmpty(pic) && !pic.equals("null")) {
            ImageLoader.getInstance()
                       .displayImage(message.getPic(), iv_userhead, options);
        }
        TextView tv_chatcontent = (TextView) v.findViewById(R.id.tv_chatcontent);
        TextView tv_sendtime = (TextView) v.findViewById(R.id.tv_sendtime);
        tv_chatcontent.setText(message.getMsg() + "");
        // The send time is boxed with Long.valueOf and formatted by DateFormatTools.
        tv_sendtime.setText(DateFormatTools.toDateString(Long.valueOf(message.getTm())));
        return v;
    }

    public void setMsgList(List<MessageBean> msgList) {
        this.msgList = msgList;

    }
    
    /**
     * Clears in place, so the list given to the constructor or setMsgList is emptied for every
     * holder of it. A null or empty list is left alone.
     */
    public void clearData(){
        if(msgList != null && msgList.size() > 0){
             msgList.clear();
        }
    }
}
