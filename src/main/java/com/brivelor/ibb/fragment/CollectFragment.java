/*
 * Shows a grid of fixed shortcut entries, each opening its URL in CollectDetailActivity. The first
 * onCreateView inflates and caches the root view and posts fourteen hard-coded CollectBeans to
 * handler. Once onViewCreated has found the grid, the DEVICEINFO message filters them into
 * transformers and betweens and builds a CollectItemAdapter. onActivityResult replaces the lists
 * from a returned selection and pads the shown list. Messages from AppMessageCenter arrive through
 * recvMsg between registration in onActivityCreated and removal in onDestroy, and are relayed
 * through handler.
 */
package com.brivelor.ibb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.MessageInterface;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.CollectDetailActivity;
import com.brivelor.ibb.adapter.CollectItemAdapter;
import com.brivelor.ibb.bean.CollectBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.tools.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Shows the fixed collection grid.
 */
public class CollectFragment extends Fragment implements OnItemClickListener ,MessageInterface {

	/**
	 * Inflated once and kept while the view is re-created; onDestroyView detaches it so it can be
	 * returned again.
	 */
	private View rootView = null;
	private GridView gridview;
	/**
	 * Message codes accepted by recvMsg; all three end in getCollectAction.
	 */
	public static final int REFRESH = 1055;
	public static final int REFRESHSTATUS=1066;
	public static final int REFRESHARRAYLIST=1077;
	private static final int FAIL=1001;
	private static final int DEVICEINFO=1002;
	private static final int NODEVICE=1003;
	/**
	 * Request code checked in onActivityResult.
	 */
	private static final int SELECTS=1004;
	private CollectItemAdapter adapter;
	/**
	 * collectItems keeps the whole received list. transformers holds the entries whose dr is "1"
	 * and backs both the grid and the positions in onItemClick. betweens is an unpadded copy of
	 * transformers that the adapter receives as its original list.
	 */
	private  ArrayList<CollectBean> collectItems = new ArrayList<CollectBean>();
	private  ArrayList<CollectBean> betweens = new ArrayList<CollectBean>();
	private  ArrayList<CollectBean> transformers = new ArrayList<CollectBean>();

	/**
	 * Bound to the looper of the thread that constructs the fragment; messages are queued, so
	 * handleMessage runs after the call that sent them returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH:
					getCollectAction();
					break;
				case REFRESHSTATUS:
					getCollectAction();
					break;
				case REFRESHARRAYLIST:
					getCollectAction();
					break;
				case DEVICEINFO:
					// addCollectData sends an ArrayList, so this cast holds for its messages. The
					// adapter is rebuilt on each DEVICEINFO, with transformers as the shown list
					// and betweens as the original.
					ArrayList<CollectBean> collects = (ArrayList<CollectBean>) msg.obj;
					collectItems.clear();
					collectItems.addAll(collects);
					isContain(collects);
					MyLog.i("CollectFragment",collects.toString());
					adapter = new CollectItemAdapter(getActivity(),transformers,betweens);
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();;
					break;

			}
		};
	};
//创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and posts the fixed data; later calls reuse the cached view
		// and its adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.collect, container, false);
			initView(rootView);
			addCollectData();
		}
		return rootView;
	}
//绑定列表及点击事件
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		HttpPostData.getInstance();
		getCollectAction();
		// gridview is assigned here, before the DEVICEINFO message queued in onCreateView is
		// handled, which lets the handler call setAdapter on it.
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
	}
//初始化View
	private void initView(View rootView) {
		ImageView main_right_icon = (ImageView)rootView.findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		ImageView ig_TopMenu = (ImageView)rootView.findViewById(R.id.main_left_icon);
		ig_TopMenu.setVisibility(View.GONE);

		TextView txTopTitle = (TextView)rootView.findViewById(R.id.tx_TopBarTitle);
		txTopTitle.setText(R.string.tab_tx_collect);
	}
//注册消息接收
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration here is undone in onDestroy, so recvMsg can still be called after
		// onDestroyView while the fragment lives.
		AppMessageCenter.getInstance().addPassage(CollectFragment.this);
	}

	/**
	 * @see Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {

		AppMessageCenter.getInstance().removePassage(CollectFragment.this);
		super.onDestroy();
	}

	private  void getCollectAction(){
	}
//item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes transformers, the list the adapter shows; padding entries from
		// addEnptyObject are clickable too and have only dr set.
		CollectBean collectBean = transformers.get(position);
		Intent intent = new Intent(this.getActivity(), CollectDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", collectBean.getUnm());
			bundle.putString("url", collectBean.getUrl());
			// The title and url travel in a Bundle under the extra key webInfo.
			intent.putExtra("webInfo", bundle);
			MyLog.i(collectBean.getUnm(),collectBean.getUrl());
			startActivity(intent);

	}
//选择返回后刷新数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK for SELECTS is handled. It needs the adapter built by an earlier
			// DEVICEINFO, and data must carry an ArrayList extra named items.
			if (SELECTS == requestCode) {
				switch (resultCode) {
					case Activity.RESULT_OK:
						ArrayList<CollectBean> collects = (ArrayList<CollectBean>) data.getSerializableExtra("items");
						collectItems.clear();
						transformers.clear();
						collectItems.addAll(collects);
						isContain(collects);
						// betweens is passed before padding, so the adapter's original list holds
						// no placeholders while transformers gets them.
						adapter.setOriginalList(betweens);
						addEnptyObject();
						adapter.setmList(transformers);
						adapter.notifyDataSetChanged();
						break;
				}
			}
	}
	//补充空白占位项
	private void addEnptyObject(){
		// Pads so the length ends even and grows by at least one: 14 entries become 16, 13 become
		// 14, 0 becomes 2. Placeholders have only dr set to "1".
		int sizeCollect = transformers.size();
		if (sizeCollect % 2 ==0) {
			CollectBean becol = new CollectBean();
			becol.setDr("1");
			CollectBean becol2 = new CollectBean();
			becol2.setDr("1");
			transformers.add(becol);
			transformers.add(becol2);
		}else{

			CollectBean becol = new CollectBean();
			becol.setDr("1");
			transformers.add(becol);
		}
	}
	/**
	 * Clears both lists and keeps, in order, the beans whose dr equals "1"; a null dr is skipped
	 * because equals is called on the literal. It then copies the result into betweens, so both
	 * lists hold the same bean objects.
	 */
	private void isContain(ArrayList<CollectBean> collects){
		betweens.clear();
		transformers.clear();
		ListIterator<CollectBean> it = collects.listIterator();
		while(it.hasNext()){
			CollectBean collect = it.next();
			String flag = collect.getDr();
			if("1".equals(flag)){
				transformers.add(collect);
			}
		}
		betweens.addAll(transformers);

	}
	@Override
	public void recvMsg(int what, Object data) {
		// Each code is relayed with its own what; only REFRESHARRAYLIST carries data, and any
		// other code is dropped.
		if(REFRESH == what){
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}else if(REFRESHSTATUS == what){
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}else if(REFRESHARRAYLIST == what){
				Message msg = new Message();
				msg.what = what;
				msg.obj = data;
				handler.sendMessage(msg);

		}

	}
	//添加固定的收藏数据
	public void addCollectData(){
			// Fourteen entries with ids "1" to "14", each with dr "1" and selected true, so
			// isContain keeps every one. getString needs the fragment attached, which holds when
			// onCreateView calls this.
			Message msg = new Message();
			List<CollectBean> collectItem = new ArrayList<>();
			CollectBean becol = new CollectBean();
			becol.setDr("1");
			becol.setSelected(true);
			becol.setId("1");
			becol.setUnm(getString(R.string.wuye)+"");
			becol.setUpic("http://img.appcdn.example/ibb/o2o/o2o_09.png");
			becol.setUrl("http://sz.58.com/kaisuo/?utm_source=sem-baidu-pc&spm=21358650117.6594736664&utm_campaign=sell&utm_medium=cpc");
			collectItem.add(becol);
			CollectBean becol1 = new CollectBean();
			becol1.setDr("1");
			becol1.setSelected(true);
			becol1.setId("2");
			becol1.setUnm(getString(R.string.youhui)+"");
			becol1.setUpic("http://img.appcdn.example/ibb/o2o/o2o_10.png");
			becol1.setUrl("http://m.looquan.com");
			collectItem.add(becol1);
			CollectBean becol2 = new CollectBean();
			becol2.setDr("1");
			becol2.setSelected(true);
			becol2.setId("3");
			becol2.setUnm(getString(R.string.pinche)+"");
			becol2.setUpic("http://img.appcdn.example/ibb/o2o/o2o_13.png");
			becol2.setUrl("http://m.douban.com/group/244645/");
			collectItem.add(becol2);
			CollectBean becol3 = new CollectBean();
			becol3.setDr("1");
			becol3.setSelected(true);
			becol3.setId("4");
			becol3.setUnm(getString(R.string.jiazheng)+"");
			becol3.setUpic("http://img.appcdn.example/ibb/o2o/o2o_11.png");
			becol3.setUrl("http://3g.ganji.com/sz_jiazheng/?wapadprurl=adurl");
			collectItem.add(becol3);
			CollectBean becol4 = new CollectBean();
			becol4.setDr("1");
			becol4.setSelected(true);
			becol4.setId("5");
			becol4.setUnm(getString(R.string.songcan)+"");
			becol4.setUpic("http://img.appcdn.example/ibb/o2o/o2o_01.png");
			becol4.setUrl("http://i.waimai.meituan.com/home/ws102cq5sgg3");
			collectItem.add(becol4);
			CollectBean becol5 = new CollectBean();
			becol5.setDr("1");
			becol5.setSelected(true);
			becol5.setId("6");
			becol5.setUnm(getString(R.string.dianqi)+"");
			becol5.setUpic("http://img.appcdn.example/ibb/o2o/o2o_02.png");
			becol5.setUrl("http://m.58.com/sz/dianqi/?from=home_shenghuo_8");
			collectItem.add(becol5);
			CollectBean becol6 = new CollectBean();
			becol6.setDr("1");
			becol6.setSelected(true);
			becol6.setId("7");
			becol6.setUnm(getString(R.string.qiongwu)+"");
			becol6.setUpic("http://img.appcdn.example/ibb/o2o/o2o_03.png");
			becol6.setUrl("http://m.58.com/sz/pets.shtml?from=home_pets");
			collectItem.add(becol6);
			CollectBean becol7 = new CollectBean();
			becol7.setDr("1");
			becol7.setSelected(true);
			becol7.setId("8");
			becol7.setUnm(getString(R.string.jiajiao)+"");
			becol7.setUpic("http://img.appcdn.example/ibb/o2o/o2o_04.png");
			becol7.setUrl("http://m.jiajiao400.com/index/index/?cityid=440300");
			collectItem.add(becol7);
			CollectBean becol8 = new CollectBean();
			becol8.setDr("1");
			becol8.setSelected(true);
			becol8.setId("9");
			becol8.setUnm(getString(R.string.zhuangxiu)+"");
			becol8.setUpic("http://img.appcdn.example/ibb/o2o/o2o_08.png");
			becol8.setUrl("http://m.to8to.com/sz");
			collectItem.add(becol8);
			CollectBean becol9 = new CollectBean();
			becol9.setDr("1");
			becol9.setSelected(true);
			becol9.setId("10");
			becol9.setUnm(getString(R.string.zhufang)+"");
			becol9.setUpic("http://img.appcdn.example/ibb/o2o/o2o_15.png");
			becol9.setUrl("http://m.fang.com/zf/sz/");
			collectItem.add(becol9);
			CollectBean becol10 = new CollectBean();
			becol10.setDr("1");
			becol10.setSelected(true);
			becol10.setId("11");
			becol10.setUnm(getString(R.string.meirong)+"");
			becol10.setUpic("http://img.appcdn.example/ibb/o2o/o2o_16.png");
			becol10.setUrl("http://m.dianping.com/shoplist/7/r/0/c/50/s/s_-1");
			collectItem.add(becol10);
			CollectBean becol11 = new CollectBean();
			becol11.setDr("1");
			becol11.setSelected(true);
			becol11.setId("12");
			becol11.setUnm(getString(R.string.chaoshi)+"");
			becol11.setUpic("http://img.appcdn.example/ibb/o2o/o2o_05.png");
			becol11.setUrl("http://m.dianping.com");
			collectItem.add(becol11);
			CollectBean becol12 = new CollectBean();
			becol12.setDr("1");
			becol12.setSelected(true);
			becol12.setId("13");
			becol12.setUnm(getString(R.string.kuaidi)+"");
			becol12.setUpic("http://img.appcdn.example/ibb/o2o/o2o_12.png");
			becol12.setUrl("http://m.kuaidi100.com/");
			collectItem.add(becol12);
			CollectBean becol13 = new CollectBean();
			becol13.setDr("1");
			becol13.setSelected(true);
			becol13.setId("14");
			becol13.setUnm(getString(R.string.jianshen)+"");
			becol13.setUpic("http://img.appcdn.example/ibb/o2o/o2o_07.png");
			becol13.setUrl("http://m.jianshen8.com/huisuo/shenzhen/");
			collectItem.add(becol13);
			// Sent as DEVICEINFO rather than shown directly, so it is handled after onViewCreated
			// has set gridview.
			msg.what = DEVICEINFO;
			msg.obj = collectItem;
			handler.sendMessage(msg);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view lets onCreateView return it to a new container; a view that
		// still has a parent cannot be added again.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
	}

}
