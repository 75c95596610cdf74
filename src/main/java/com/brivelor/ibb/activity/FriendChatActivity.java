/*
 * A one-to-one chat screen with the friend passed in the launching Intent. It keeps an in-memory
 * message list that is sorted and handed to ChatMessageAdapter, fed by three sources: messages the
 * user sends, live messages and send acknowledgements from the shared IbbSocketClient, and history
 * pages requested over the same socket. Socket listeners are added in onResume and removed in
 * onPause, and socket callbacks hand their results to mHandler, so list and view changes run on
 * the thread that created the activity. Sent messages and history pages are stored through the
 * DAO. A draft of the input box is kept in preferences under a key built from both user ids.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.misc.TransactionManager;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.adapter.ChatMessageAdapter;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.customview.XListView;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.service.PushRefrashDeviceService;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.socket.IbbSocketStateListener;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.TimeComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class FriendChatActivity extends Activity implements View.OnClickListener,
		IbbSocketStateListener, View.OnTouchListener {

	public static final String TAG = "FriendChatActivity";

	// Intent extra key whose value must be the Friend to chat with; initData casts it without a
	// check.
	public static final String CHAT_FLAG = "chat";

	private Friend mBean = null;
	private ChatMessageAdapter adapter = null;

	private XListView listview_message = null;

	private EditText edit_message;
	private TextView button_send;
	private TextView tx_TopBarTitle, main_right_text;
	private ImageView main_left_icon, main_right_icon;

	private Context context;

	private List<MessageBean> msgList = new ArrayList<MessageBean>();

	// The message codes below travel in Message.arg1, not Message.what, and mHandler switches on
	// arg1.
	public static final int MSG_RECEIVE = 3006;

	// Posted when a history reply has z other than 1, cannot be parsed, or the socket reports
	// failure.
	public static final int MSG_FAIL = 5465;

	public static final int MSG_RECEIVE_H = 3126;

	public static final int MSG_EMPTY = 4545;

	public static final int SEND_FAIL = 4846;

	private DaoHelper<MessageBean> msgDao;

	private DaoHelper<RecentContactFriends> renfDao;

	private IbbSocketClient socketClient;

	// Local id for messages sent from this screen. It starts at 0 for each activity instance and
	// rises by one per send. The send acknowledgement finds the pending message in the list by
	// this id.
	private int MSG_ID = 0;

	// Paging cursor for history requests, holding the smallest numeric mid in the list. Only the
	// pull-to-refresh handler sets it, and onResume reuses its current value.
	private String curMID = "";

	private TimeComparator timeComparator;

	private AppPreference appPreference;

	// Preference key for the unsent draft: the login user's id followed by the friend's uid, e.g.
	// "12" and "34" give "1234".
	private String FLAG = "";

	// Selects a position past the last row so the list shows the newest message. mHandler posts
	// this after a tap on the input box.
	Runnable runnable = new Runnable() {
		@Override
		public void run() { // 设置列表自动滚动

			listview_message.setSelection(listview_message.getAdapter()
					.getCount() + 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		MyApplication.getInstance().addActivity(this);
		initData();
		setContentView(R.layout.activity_chat_layout);
		initView();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
	}

	// Needs Intent extras holding a Friend under CHAT_FLAG and a non-null MyApplication.APP_USER;
	// without either, this throws while building FLAG or reading extras.
	private void initData() {
		context = this;
		appPreference = AppPreference.getAppPreference(context);
		socketClient = IbbSocketClient.getInstance();
		msgDao = new DaoHelper<MessageBean>(this, MessageBean.class);
		renfDao = new DaoHelper<RecentContactFriends>(this,
				RecentContactFriends.class);

		timeComparator = new TimeComparator();

		mBean = (Friend) getIntent().getExtras().get(CHAT_FLAG);
		adapter = new ChatMessageAdapter(msgList, context);

		FLAG = MyApplication.APP_USER.getId() + mBean.getUid();

	}

	private void initView() {
		listview_message = (XListView) findViewById(R.id.listview_message);
		listview_message.setOnTouchListener(this);
		listview_message.setPullLoadEnable(false);
		edit_message = (EditText) findViewById(R.id.edit_comment);
		edit_message.setOnClickListener(this);

		// Restores the draft saved for this pair of users, or leaves the box empty.
		edit_message.setText(appPreference.getString(FLAG, ""));

		button_send = (TextView) findViewById(R.id.send_comment);

		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(mBean.getNm() + "(" + mBean.getAt() + ")");

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);

		button_send.setOnClickListener(this);

		if (adapter != null)
			listview_message.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Pull-to-refresh asks for an older page: the cursor is the smallest mid currently listed,
		// and the page size is CNT. Load-more is disabled just above.
		listview_message.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				curMID = getCurrentMid(msgList);

				getChatHistory(MyApplication.APP_USER.getId(),
						"" + mBean.getUid(), curMID, CNT);
				updateLastRefreshTime();

			}

			@Override
			public void onLoadMore() {

			}
		});

		edit_message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2,
					int arg3) {
				// Every edit saves the draft at once, so clearing the box after a send also stores
				// an empty draft.
				appPreference.commitString(FLAG, str.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	private final String KEY_LAST_REFRESH_TIME = "FriendChatActivityKey";

	@SuppressLint("SimpleDateFormat")
	protected void updateLastRefreshTime() {
		AppPreference.getAppPreference(this).commitString(
				KEY_LAST_REFRESH_TIME,
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(Calendar.getInstance().getTime()));
	}

	@Override
	public void onClick(View view) {
		User user;
		switch (view.getId()) {

		case R.id.main_left_icon:
			this.finish();
			break;

		case R.id.edit_comment:
			// Removing the pending scroll first means repeated taps keep one scroll, which runs
			// 500 ms after the last tap.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 500);
			break;

		case R.id.send_comment:

			// The text is trimmed, so whitespace-only input counts as empty and shows the toast.
			String str = edit_message.getText().toString().trim();
			if (!TextUtils.isEmpty(str)) {

				MessageBean msg = new MessageBean();
				Date date = new Date();

				msg.setId(MSG_ID);
				msg.setMsg(str);
				// The mid is Integer.MAX_VALUE so getCurrentMid, which takes the minimum, picks a
				// server mid over any local message. With only local messages, the cursor is
				// "2147483647", the same as for an empty list.
				msg.setMid("" + Integer.MAX_VALUE);
				msg.setRid(mBean.getUid());
				msg.setRnm("" + mBean.getNm());
				msg.setSid(MyApplication.APP_USER.getId());
				msg.setUid(MyApplication.APP_USER.getId());
				msg.setSnm(MyApplication.APP_USER.getNa());
				// tm holds whole seconds and tag holds milliseconds, e.g. 5123 ms gives tm "5" and
				// tag "5123". The history handler compares tag and uid to drop duplicates.
				msg.setTm("" + date.getTime() / 1000);
				msg.setTag("" + date.getTime());
				msg.setPic(MyApplication.APP_USER.getIc());
				edit_message.setText("");
				edit_message.requestFocus();

				// showPg stays true until the 3001 reply arrives; pendingMsg holds only the latest
				// pending message, so a second send before the reply replaces it and only that one
				// is cleared.
				msg.showPg = true;
				pendingMsg = msg;
				msgList.add(msg);
				adapter.setMsgList(msgList);

				adapter.notifyDataSetChanged();
				listview_message.setSelection(msgList.size() + 1);

				// The id is incremented only after it is assigned, so sends get ids 0, 1, 2 and so
				// on.
				MSG_ID++;

				String json_msg = JSON.toJSONString(msg);

				// The message is saved locally before the socket send, so it is stored whether or
				// not an acknowledgement arrives.
				msgDao.createOrUpdate(msg);

				socketClient.asyncSendMessage(IbbSocketClient.CMD_SEND_MESSAGE, json_msg);

				appPreference.commitString(FLAG, "");

				// Updates the recent-contact entry for this friend with the sent text and its time
				// in seconds; its id is the friend's uid.
				RecentContactFriends e = new RecentContactFriends();
				e.setFriend(mBean);
				e.setId(mBean.getUid());
				e.setMsg(str);
				e.setTime("" + date.getTime() / 1000);
				e.setAt(mBean.getAt());
				e.setIc(mBean.getIc());
				e.setNm(mBean.getNm());
				e.setRemark(mBean.getRemark());
				renfDao.createOrUpdate(e);
			} else {
				Toast.makeText(context,
						getString(R.string.please_input_the_content),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.main_right_icon:
			user = new User();
			user.setAt(mBean.getAt());
			user.setIc(mBean.getIc());
			user.setId(mBean.getUid());
			user.setNa(mBean.getNm());

			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	InputMethodManager manager;

	// History page size, sent as a string in the request.
	private static final String CNT = "7";

	// Sends a JSON object with sid, rid, mid and cnt as pretty-printed fastjson. The reply is
	// handled by historyChatMSGListener, not here.
	private void getChatHistory(String sid, String rid, String mid, String cnt) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("rid", rid + "");
		map.put("mid", mid);
		map.put("cnt", cnt);
		String msg = JSON.toJSONString(map, true);

		socketClient.asyncSendMessage(IbbSocketClient.CMD_GET_HISTORY, msg);
	}

	// Runs on the thread that created the activity, where socket results are applied to msgList
	// and the list view. Each case ends the pull-refresh spinner.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case MSG_RECEIVE:
				MessageBean mmsg = (MessageBean) msg.obj;
				FriendChatActivity.this.msgList.add(mmsg);
				Collections.sort(FriendChatActivity.this.msgList, timeComparator);
				adapter.setMsgList(msgList);
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				listview_message.requestLayout();
				adapter.notifyDataSetChanged();
				listview_message.setSelection(msgList.size() + 1);
				break;

			case MSG_RECEIVE_H:
				List<MessageBean> mmlli = (List<MessageBean>) msg.obj;
				// A page asked for again on resume holds messages already listed; each is kept once.
				for (MessageBean m : msgList)
					for (int i = mmlli.size() - 1; i >= 0; i--)
						if (m.getUid().equals(mmlli.get(i).getUid()) && String.valueOf(m.getTag()).equals(mmlli.get(i).getTag()))
							mmlli.remove(i);
				// index counts only the new items, e.g. 5 listed, 7 received with 2 already
				// listed: 5 are added and the selection moves to 5. That is where the previous top
				// row lands when the page sorts ahead of it.
				int index = mmlli.size();
				msgList.addAll(mmlli);
				Collections.sort(msgList, timeComparator);
				adapter.setMsgList(msgList);
				if (listview_message != null) {
					listview_message.stopRefresh();
				}

				listview_message.requestLayout();
				adapter.notifyDataSetChanged();
				listview_message.setSelection(index);
				isFristRefresh = false;
				break;

			// The automatic request from onResume shows no toast when empty; a later empty page
			// from pull refresh shows "no more data".
			case MSG_EMPTY:
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				if (!isFristRefresh)
					Toast.makeText(context, getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
				else
					isFristRefresh = false;
				break;
			case MSG_FAIL:
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				adapter.notifyDataSetChanged();
				if (!isFristRefresh)
					Toast.makeText(context, getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
				else
					isFristRefresh = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Set in onResume and cleared on pause or on the first history result. While set, an empty or
	// failed reply shows no toast.
	boolean isFristRefresh = false;

	@Override
	public void connectionStatus(Boolean status) {
		MyLog.i(TAG, " 连接状态：" + status);
	}

	// Written when sending and read in the runnable the acknowledgement posts, both on the
	// handler's thread. Null means no send is waiting.
	private MessageBean pendingMsg;
	// Handles live incoming messages and acknowledgements for sent messages.
	private IbbSocketMessageListener realChatMSGListener = new IbbSocketMessageListener() {

		@Override
		public boolean supportCommand(short cmd) {
			return cmd == IbbSocketClient.CMD_RECEIVE || cmd == IbbSocketClient.CMD_SEND_MESSAGE;
		}

		@Override
		public void onRecevice(Object result, short cmd) {
			MessageBean re_msg;
			try {
				if (cmd == IbbSocketClient.CMD_SEND_MESSAGE) {
					// The acknowledgement carries no id here, so it is applied to whichever
					// message pendingMsg holds; posted so pendingMsg and the list change on the main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (pendingMsg != null) {
								pendingMsg.showPg = false;
								for (MessageBean bean : msgList) {
									// The list item is swapped for pendingMsg by index so its position is
									// kept while showPg is now false.
									if (bean.getId() == pendingMsg.getId()) {
										int index = msgList.indexOf(bean);
										msgList.remove(bean);
										msgList.add(index, pendingMsg);
										adapter.notifyDataSetChanged();
										break;
									}
								}
								pendingMsg = null;
							}
						}
					});
				} else {
					// A live message is shown only when its uid is this friend's. Messages from
					// anyone else are ignored here and are not saved by this listener.
					String str = "" + result;
					re_msg = JSON.parseObject(str, MessageBean.class);
					// 判断消息来源
					if (re_msg.getUid().equals(mBean.getUid())) {
						// Picture and both names come from the friend, because the list renders
						// from these fields.
						re_msg.setPic(mBean.getIc());
						re_msg.setSnm(mBean.getNm() + "");
						re_msg.setRnm(mBean.getNm() + "");
						Message msg = new Message();
						msg.arg1 = MSG_RECEIVE;
						msg.obj = re_msg;
						mHandler.sendMessage(msg);
						MyLog.i(TAG, re_msg.toString());
					}
				}
			} catch (Exception e) {
				// Parse errors and a missing uid, which raises NullPointerException on equals, are
				// only logged, and the message is dropped.
				MyLog.e(TAG, e.getMessage());
			}

		}

		@Override
		public void onFail(short cmd, String err) {
		}
	};

	// Handles history replies. A reply with z equal to 1 carries messages as a JSON array under
	// "li".
	private IbbSocketMessageListener historyChatMSGListener = new IbbSocketMessageListener() {

		@Override
		public boolean supportCommand(short cmd) {
			return cmd == IbbSocketClient.CMD_GET_HISTORY;
		}

		@Override
		public void onRecevice(Object result, short cmd) {
			String str = result + "";
			try {
				JSONTokener jsonTokener = new JSONTokener(str);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String msgl = jsonObject.getString("li");
					List<MessageBean> hMessages = JSON.parseArray(msgl,
							MessageBean.class);
					if (hMessages.size() > 0) {
						final List<MessageBean> tmsgli = new ArrayList<MessageBean>();
						for (MessageBean m : hMessages) {
							// sent by the friend to the login user
							if (m.getUid().equals(mBean.getUid())
									&& m.getRid().equals(
											MyApplication.APP_USER.getId())) {
								m.setPic(mBean.getIc());
								m.setRnm(mBean.getNm() + "");
								m.setSnm(mBean.getNm() + "");
								tmsgli.add(m);
							}

							// sent by the login user to the friend
							if (m.getRid().equals(mBean.getUid())
									&& m.getUid().equals(
											MyApplication.APP_USER.getId())) {
								m.setPic(MyApplication.APP_USER.getIc());
								m.setRnm(mBean.getNm() + "");
								m.setSnm(MyApplication.APP_USER.getNa() + "");
								tmsgli.add(m);
							}
						}

						// The list is posted before it is stored, so the screen updates without
						// waiting for the database.
						Message myMsg = new Message();
						myMsg.arg1 = MSG_RECEIVE_H;
						myMsg.obj = tmsgli;
						mHandler.sendMessage(myMsg);
						
						//storage messages
						TransactionManager.callInTransaction(msgDao.getDao()
								.getConnectionSource(),
								new Callable<Void>() {
									@Override
									public Void call() throws Exception {
										for (MessageBean m : tmsgli) {
											msgDao.createOrUpdate(m);
											MyLog.i(TAG, "聊天记录 createOrUpdate : "
													+ m.toString());
										}
										return null;
									}
								});
					} else {
						Message myMsg = new Message();
						myMsg.arg1 = MSG_EMPTY;
						mHandler.sendMessage(myMsg);
					}
				} else {
					Message myMsg = new Message();
					myMsg.arg1 = MSG_FAIL;
					mHandler.sendMessage(myMsg);
				}
			} catch (Exception e) {
				// A missing "z" or "li", a body that is not a JSON object, or a parse error all
				// end here as MSG_FAIL.
				Message myMsg = new Message();
				myMsg.arg1 = MSG_FAIL;
				mHandler.sendMessage(myMsg);
				MyLog.e(TAG, e.getMessage());
			}

		}

		@Override
		public void onFail(short cmd, String err) {
			Message myMsg = new Message();
			myMsg.arg1 = MSG_FAIL;
			mHandler.sendMessage(myMsg);
			MyLog.e(TAG, err);
		}
	};

	// Returns the smallest mid that parses as an int. Mids that do not parse are logged and
	// skipped. E.g. mids "120", "98" and a local "2147483647" give "98"; an empty list gives
	// "2147483647".
	private String getCurrentMid(List<MessageBean> msgList) {
		int min = Integer.MAX_VALUE;

		for (MessageBean m : msgList) {
			int t = 0;
			try {
				t = Integer.valueOf(m.getMid());
				if (t < min)
					min = t;
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage());
			}
		}
		return min + "";
	}

	@Override
	protected void onResume() {
		isFristRefresh = true;
		socketClient.addSocketMessageListener(realChatMSGListener);
		socketClient.addSocketMessageListener(historyChatMSGListener);
		socketClient.addSocketStateListener(this);
		if (MyApplication.APP_USER != null && mBean != null)
			getChatHistory(MyApplication.APP_USER.getId(), "" + mBean.getUid(),
					curMID, CNT);
		// REC_FLAG is cleared while this screen is visible and set again in onPause.
		PushRefrashDeviceService.REC_FLAG = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isFristRefresh = false;
		socketClient.removeSocketMessageListener(realChatMSGListener);
		socketClient.removeSocketMessageListener(historyChatMSGListener);
		socketClient.removeSocketStateListener(this);
		PushRefrashDeviceService.REC_FLAG = true;
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

		case R.id.listview_message:
			closeInput();
			break;

		default:
			break;
		}
		return false;
	}

	// Focus is cleared first. The keyboard is then hidden through whatever view holds focus, and
	// if no view does, nothing is hidden.
	private void closeInput() {
		edit_message.clearFocus();
		View focused = getCurrentFocus();
		if (focused != null) {
			manager.hideSoftInputFromWindow(focused.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
