/*
 * Binds a list of Content posts to feed rows and turns taps on a row into navigation, a popup menu
 * or a like request. getView reuses rows through a ViewHolder kept in the view tag, then fills the
 * owner icon, the optional picture, counts, liker names and freshly inflated comment rows. Each
 * bind creates a HolderOnClickListener tied to that row's Content and its own
 * ContentActionPopupWindow, and the listener dispatches on the clicked view id. A like posts
 * SetLike to the server. The callback sends an arg1 result code to a Handler, which shows a toast
 * and, on success, redraws the list with the count already written into the Content.
 */
package com.brivelor.ibb.adapter;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog;
import com.brivelor.ibb.activity.MemoryContentBigImageActivity;
import com.brivelor.ibb.activity.MemoryContentDetailedActivity;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.bean.ContentLike;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.popupwindow.ContentActionPopupWindow;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MemoryContentAdapter extends BaseAdapter {
	
	public static final String TAG = "MemoryContentAdapter";
	public static final String CTAG = "content";
	private List<Content> mContents;
	private Context mContext;
	private Activity mActivity;
	private HttpPostData mHttpPostData;
	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder mHolder = null;
	/**
	 * Result codes carried in Message.arg1 from the like callback to the listener's Handler;
	 * failure is the negative of success.
	 */
	public static final int SETLIKE_SUCCESS = 1025;
	public static final int SETLIKE_FAIL = -1025;
	public static final int SETLIKE_ALREADY=1026;
	/**
	 * context inflates layouts, shows toasts and starts activities; activity is only handed to the
	 * popup window.
	 */
	public MemoryContentAdapter(List<Content> contents,Context context,Activity activity) {
		mContents = contents;
		mContext = context;
		mActivity = activity;
		mHttpPostData = HttpPostData.getInstance();
	}
	
	/**
	 * Keeps the given list reference itself, so later changes the caller makes to that list show
	 * up on the next redraw.
	 */
	public void update(List<Content> contents){
		mContents = contents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different post after update changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Content curContent = (Content) getItem(position);
		List<ContentComment> curComments = curContent.getCmt();
		List<ContentLike> curLikes = curContent.getLk();
		if(convertView == null) {
			// Inflated without a parent, so the layout's root layout params are not applied
			// against the ListView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_memory_layout, null);
			mHolder = new ViewHolder();
			mHolder.content_comment_count = (TextView) convertView.findViewById(R.id.content_comment_count);
			mHolder.content_comment_img = (ImageView) convertView.findViewById(R.id.content_comment_img);
			mHolder.content_like_count = (TextView) convertView.findViewById(R.id.content_like_count);
			mHolder.content_like_img = (ImageView) convertView.findViewById(R.id.content_like_img);
			mHolder.content_like_people = (TextView) convertView.findViewById(R.id.content_like_people);
			mHolder.content_owner_icon = (RoundImageView) convertView.findViewById(R.id.content_owner_icon);
			mHolder.content_owner_name = (TextView) convertView.findViewById(R.id.content_owner_name);
			mHolder.content_publish_img = (ImageView) convertView.findViewById(R.id.content_publish_img);
			mHolder.content_publish_time = (TextView) convertView.findViewById(R.id.content_publish_time);
			mHolder.content_publish_tx = (TextView) convertView.findViewById(R.id.content_publish_tx);
			mHolder.content_more_img = (ImageView) convertView.findViewById(R.id.content_more_img);
			mHolder.memory_content_comment_layout = (LinearLayout) convertView.findViewById(R.id.memory_content_comment_layout);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(curContent.getIc(),mHolder.content_owner_icon);
		final String pic = curContent.getPic();
		// The literal text "null" counts as no picture, just like an empty value; a hidden picture
		// view also gives no click target.
		if(!TextUtils.isEmpty(pic)&&!pic.equals("null")){
			mHolder.content_publish_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(curContent.getPic(),mHolder.content_publish_img);
		}else {
			mHolder.content_publish_img.setVisibility(View.GONE);
		}
		// Counts are wrapped in parentheses, e.g. 3 comments show as "(3)".
		mHolder.content_comment_count.setText("("+curContent.getCmts()+")");
		mHolder.content_like_count.setText("("+curContent.getLks()+")");
		if(curLikes != null && curLikes.size()>0) {
			String likeStr = "";
			for(ContentLike cl:curLikes) {
				likeStr += cl.getNa() + ",";
			}
			// Drops the trailing comma: "Ann,Bo," becomes "Ann,Bo".
			likeStr = likeStr.substring(0,likeStr.length()-1);
			// Shortens only when there are more than two likers and the text exceeds 15
			// characters. For example, "Alice,Bobby,Carol" (17 chars, 3 likers) keeps its first 12
			// characters and becomes "Alice,Bobby,...".
			if(curLikes.size()>2&&likeStr.length()>15) {
				likeStr = likeStr.substring(0,12) + "...";
			}
			mHolder.content_like_people.setText(likeStr);
		}else {
			mHolder.content_like_people.setText("");
		}
		// Hidden first so that a recycled row never shows the previous post's comments when this
		// post has none.
		mHolder.memory_content_comment_layout.setVisibility(View.GONE);
		if (curComments!=null&&curComments.size()>0) {
			mHolder.memory_content_comment_layout.setVisibility(View.VISIBLE);
			mHolder.memory_content_comment_layout.removeAllViews();
			for(ContentComment cc:curComments) {
				// Comment rows are inflated fresh on every bind, without reuse, so a post with
				// many comments costs that many inflations each time it scrolls in.
				View comView = LayoutInflater.from(mContext).inflate(R.layout.item_memory_content_comment_layout, null);
				RoundImageView comment_user_icon = (RoundImageView) comView.findViewById(R.id.comment_user_icon);
				TextView comment_comment_tx = (TextView) comView.findViewById(R.id.comment_comment_tx);
				TextView comment_comment_time = (TextView) comView.findViewById(R.id.comment_comment_time);
				String ic = cc.getIc();
				// Without a usable icon URL the fresh comment row keeps its layout's default
				// image.
				if(!TextUtils.isEmpty(ic)&&!ic.equals("null")){
					ImageLoader.getInstance().displayImage(cc.getIc(),comment_user_icon);
				}
				comment_comment_tx.setText(cc.getNa()+":" + cc.getTxt());
				comment_comment_time.setText(cc.getTm()+"");
				mHolder.memory_content_comment_layout.addView(comView);
			}
		}
		mHolder.content_owner_name.setText(curContent.getNa());
		mHolder.content_publish_time.setText(curContent.getTm());
		mHolder.content_publish_tx.setText(curContent.getTxt());
		// A new listener and popup on every bind keep a recycled row's clicks pointed at the
		// Content now shown, not the one it first displayed.
		HolderOnClickListener mOnClickListenter = new HolderOnClickListener(curContent);
		ContentActionPopupWindow mPopupWindow = new ContentActionPopupWindow(mActivity, mOnClickListenter);
		// Must be set before any click, because the more-button branch reads mPopupWindow without
		// a null check.
		mOnClickListenter.setmPopupWindow(mPopupWindow);
		mOnClickListenter.setPosition(position);
		mHolder.content_more_img.setOnClickListener(mOnClickListenter);
		mHolder.content_publish_img.setOnClickListener(mOnClickListenter);
		mHolder.content_like_img.setOnClickListener(mOnClickListenter);
		mHolder.content_comment_img.setOnClickListener(mOnClickListenter);
		mHolder.content_publish_tx.setOnClickListener(mOnClickListenter);
		mHolder.content_owner_icon.setOnClickListener(mOnClickListenter);
		return convertView;
	}
	
	 class HolderOnClickListener implements View.OnClickListener {
		Content curContent = null;
		ContentActionPopupWindow mPopupWindow;
		/**
		 * Created on the thread that builds the listener (the one calling getView), so messages
		 * from the network callback are handled there, where notifyDataSetChanged and toasts may
		 * run.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dispatches on arg1, not what; any other code only reaches super.handleMessage.
				switch (msg.arg1) {
				case SETLIKE_SUCCESS:
					notifyDataSetChanged();
					showNotify("点赞成功");
					break;
				case SETLIKE_FAIL:
					showNotify("点赞失败");
					break;
				case SETLIKE_ALREADY:
					showNotify("已经赞过");
					break;
				}
				super.handleMessage(msg);
			};
		};

		public HolderOnClickListener(Content curContent) {
			this.curContent = curContent;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.content_more_img:
				// Shifts the popup left of the anchor by its width minus the anchor's width plus
				// 10 px. For a 300 px popup on a 48 px icon, xoff is 262 and the popup drops at
				// -262.
				int xoffInPixels = mPopupWindow.getWidth() - v.getWidth()+10;
				mPopupWindow.showAsDropDown(v, -xoffInPixels, 0);
				break;
			case R.id.content_comment_img:
				Intent intent2 = new Intent();
				intent2.setClass(mContext, MemoryCommitCommentDialog.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("content", curContent);
				intent2.putExtras(bundle2);
				mContext.startActivity(intent2);
				break;
			// None of these three ids is wired in getView; this listener is also passed to the
			// popup window, which is where such clicks can arrive from.
			case R.id.content_forward_layout:
				Toast.makeText(mContext, curContent.getTm()+"", Toast.LENGTH_SHORT).show();
				break;
			case R.id.content_report_layout:
				Toast.makeText(mContext, "report", Toast.LENGTH_SHORT).show();
				break;
			case R.id.content_delete_layout:
				Toast.makeText(mContext, "delete", Toast.LENGTH_SHORT).show();
				break;
			case R.id.content_like_img:
				// The request body carries the signed-in user's id and the content id, encoded by
				// ParamsUtils.
				Map<String,String> params = new HashMap<String, String>();
				params.put("id", MyApplication.APP_USER.getId());
				params.put("cid", curContent.getCid());
				String uploadStrData=ParamsUtils.toPostStr(params);
				mHttpPostData.asyncUploadStr(Config.host + "SetLike", uploadStrData, new HttpRequestResultCallback() {
					
					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						JSONTokener jsonTokener = new JSONTokener(resultStr);
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							// Field z is the server status: 1 means liked and carries the new
							// total in lk, 39 is handled below, and anything else is a failure.
							int z = jsonObject.getInt("z");
							if(z==1){
								int lk = jsonObject.getInt("lk");
								// The count is written into the shared Content before the message
								// is posted, so the redraw triggered by SETLIKE_SUCCESS reads the
								// new value.
								curContent.setLks(lk);
								Message msg = new Message();
								msg.arg1 = SETLIKE_SUCCESS;
								mHandler.sendMessage(msg);
							}else if (z==39) {
								// the server reports the content as already liked
								Message msg = new Message();
								msg.arg1 = SETLIKE_ALREADY;
								mHandler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.arg1 = SETLIKE_FAIL;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException | ClassCastException e) {
							Message msg = new Message();
							msg.arg1 = SETLIKE_FAIL;
							mHandler.sendMessage(msg);
							MyLog.e(TAG, e.toString());
						}
					}
					
					@Override
					public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
						Message msg = new Message();
						msg.arg1 = SETLIKE_FAIL;
						mHandler.sendMessage(msg);
					}
				});
				break;
			case R.id.content_publish_img:
				Intent intent = new Intent();
				intent.setClass(mContext, MemoryContentBigImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("content", curContent);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				break;
			case R.id.content_publish_tx:
				Intent intent3 = new Intent();
				intent3.setClass(mContext, MemoryContentDetailedActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putSerializable("content", curContent);
				intent3.putExtras(bundle3);
				mContext.startActivity(intent3);
				break;
			case R.id.content_owner_icon:
				// Builds a Friend from the post owner's fields. Concatenating with "" turns a null
				// field into the text "null" instead of null.
				Friend mFriend = new Friend();
				mFriend.setAt(curContent.getAt()+"");
				mFriend.setIc(curContent.getIc()+"");
				mFriend.setNm(curContent.getNa()+"");
				mFriend.setUid(curContent.getUid()+"");
				Intent i1 = new Intent(mContext, GroupFriendsDetailActivity.class);
				Bundle b1 = new Bundle();
				b1.putSerializable("friend", mFriend);
				i1.putExtras(b1);
				mContext.startActivity(i1);
				break;
			}
		}

		public ContentActionPopupWindow getmPopupWindow() {
			return mPopupWindow;
		}

		public void setmPopupWindow(ContentActionPopupWindow mPopupWindow) {
			this.mPopupWindow = mPopupWindow;
		}
		
		int position;
		
		public void setPosition(int position) {
			this.position = position;
		}
	}
	
	/**
	 * Shown with the adapter's context, so it runs on the thread that called it; the Handler above
	 * ensures this happens on its own thread.
	 */
	private void showNotify(String notice) {
		Toast.makeText(mContext, notice, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Caches the row's child views, which getView stores in the view tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView content_comment_count;
		ImageView content_comment_img;
		TextView content_like_count;
		ImageView content_like_img;
		TextView content_like_people;
		RoundImageView content_owner_icon;
		TextView content_owner_name;
		ImageView content_publish_img;
		TextView content_publish_time;
		TextView content_publish_tx;
		ImageView content_more_img;
		LinearLayout comment_layout;
		LinearLayout memory_content_comment_layout;
	}

}
