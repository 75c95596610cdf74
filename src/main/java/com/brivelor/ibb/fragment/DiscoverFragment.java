/*
 * Shows a pager with one page per device, built from the device list that GetDiscoverData fetches,
 * plus a tab indicator and left and right arrows for stepping between pages. Each fetched list
 * arrives in dataCallBack, which posts message 100 to the handler; the handler then rebuilds the
 * bean list and tab titles, refreshes the adapter and recreates the indicator. App messages
 * handled by recvMsg pass through the same handler, which stops the pages it holds and fetches
 * again. A push observer moves to the page whose device id matches. The top bar opens a share
 * popup that screenshots the screen for WeChat or the publish screen, or starts the scanner.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.MessageInterface;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.MemoryPublishContentActivity;
import com.brivelor.ibb.activity.scan.CaptureActivity;
import com.brivelor.ibb.adapter.PopWindowAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopWindowBean;
import com.brivelor.ibb.customview.ViewPagerIndicator;
import com.brivelor.ibb.datas.GetDiscoverData;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class DiscoverFragment extends Fragment implements View.OnClickListener,
								GetDiscoverData.DataSourceCallBack, ViewPagerIndicator.PageChangeListener,AdapterView.OnItemClickListener,MessageInterface{

	private static final String APP_ID  = "YOUR_WX_APP_ID";
	public static final String FIND_SEARCH_KEY = "FindFragment";
	// Replaced by a new instance on every list update in initIndicator, so it is null until the
	// first list has been handled.
	ViewPagerIndicator indicator;
	private MyFragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	// Backing list of the pager adapter: getCount reads its size, so any change must be followed
	// by notifyDataSetChanged.
	private ArrayList<DiscoverListBean> mTabDiscoverListBeans = new ArrayList<DiscoverListBean>();

	// Tab titles, holding one device name per bean in the same order as mTabDiscoverListBeans;
	// null until initDatas first runs.
	private List<String> mDatas = null;
	private LinearLayout mIndicator;
	public View rootView;

	public static final String TAG = "DiscoverFragment";

	
	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView tx_TopBarTitle;
	// True after the root view has been inflated; the handler reads it to apply a device id stored
	// in preferences once the first list has loaded.
	private boolean isFristCreate = false;
	private RelativeLayout bar;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private PopupWindow popupwindow;
	private List<PopWindowBean> popWindowList = null;
    private PopWindowAdapter popWindowAdapter = null;
	private static final int THUMB_SIZE = 150;
	private GetDiscoverData getDiscoverData; 
	private ArrayList<DiscoverListBean> adapterDatas;
	// Last page reported by onPageSelected; onResume uses it to restore the arrow visibility.
	private int position = 0;
	
	// All five codes below are both accepted by recvMsg and handled alike by the handler: stop the
	// held pages, then fetch again.
	public static final int Refresh = 1000; //同步网络数据
	public static final int ADDDEVICE = 1001; //增加设备
	public static final int DELETEDEVICE = 1002;	// 删除设备
	public static final int CamRefresh = 1003;
	public static final int SleepRefresh = 1004;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Refresh:
			case ADDDEVICE:
			case DELETEDEVICE:
			case CamRefresh:
			case SleepRefresh:
				stopAll();
				updateData();
				break;
			// Posted by dataCallBack, carrying the fetched device list in obj.
			case 100:
				adapterDatas = new ArrayList<DiscoverListBean>();
				adapterDatas = (ArrayList<DiscoverListBean>) msg.obj;
				
				if (null != adapterDatas && adapterDatas.size() > 0) {
					initDatas(adapterDatas);
					mAdapter.notifyDataSetChanged();
					
					if (mDatas != null || mDatas.size() > 0) {
						initIndicator();
						indicator.setTabItemTitles(mDatas);
					}
					
					// The indicator is bound only after its titles are set; it is then reset to
					// the first page, which hides the left arrow and shows the right one.
					indicator.setViewPager(mViewPager,
							mViewPager.getCurrentItem());
					mViewPager.setCurrentItem(0, true);
					indicator.scroll(0, 0.0f);
					leftIcon.setVisibility(View.GONE);
					rightIcon.setVisibility(View.VISIBLE);
					rootView.refreshDrawableState();
					Log.e(TAG, "complete");
					
					// The stored id is applied once: after moving to its page, it is overwritten
					// with null.
					if(isFristCreate){
						String did = AppPreference.getAppPreference(getActivity()).getString("deviceid", null);
						if(did!=null){
							setViewPageCurItemByPushDeviceID(did);
							AppPreference.getAppPreference(getActivity()).commitString("deviceid", null);
						}
					}
					
				} else {
					// A null or empty list hides both arrows, empties the pager and leaves a fresh
					// indicator with no titles.
					leftIcon.setVisibility(View.GONE);
					rightIcon.setVisibility(View.GONE);
					mTabDiscoverListBeans.clear();
					mAdapter.notifyDataSetChanged();
					initIndicator();
					indicator.setTabItemTitles(null);
					rootView.refreshDrawableState();
				}
				break;

			default:
				break;
			}
		};
	};
	private MainActivity.PushNotifyObserver notifyObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Every call clears the flag, and it is set again only when the view is inflated, so a
			// call that reuses the cached view leaves it false.
			if(isFristCreate){
				isFristCreate = false;
			}
			// The root view is kept across view recreation; onDestroyView detaches it from its
			// parent so that it can be returned here again.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_discover_layout,
						container, false);
				
				
				// The API object is created and registered only on the first inflation; shareImage
				// uses it later, and the event handler ignores every response and request.
				api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
				api.registerApp(APP_ID);
				
				api.handleIntent(getActivity().getIntent(),
						new IWXAPIEventHandler() {
					
					@Override
					public void onResp(BaseResp resp) {
						switch (resp.errCode) {
						default:
							break;
						}
					
					}

					@Override
					public void onReq(BaseReq req) {
					
					}
					});
				
				initViews(rootView);
				isFristCreate = true;
			}
		return rootView;
	}

	 // Picks the first bean whose did equals the id, moves the pager to it and passes the id to
	 // that page. For example, with devices A, B and C and the id of B, pos is 1. It does nothing
	 // for a null id, an empty list or no match.
	 private void setViewPageCurItemByPushDeviceID(String did){
		 if(did == null || adapterDatas==null || adapterDatas.size() == 0){
				return;
			}
			DiscoverListBean d = null;
			for (DiscoverListBean dd : adapterDatas) {
				if(dd.getDid().equals(did)){
					d = dd;
					break;
				}
			}
			if(d==null)
				return;
			int pos = adapterDatas.indexOf(d);
			mViewPager.setCurrentItem(pos, true);
			
			
			// instantiateItem returns the page fragment the adapter already holds for pos, or
			// creates one.
			VpSimpleFragment f = ((VpSimpleFragment)mViewPager.getAdapter().instantiateItem(mViewPager, pos));
			f.updateCallDevice(did);
	 }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The fragment listens for app messages and local push notices from view creation until
		// onDestroy; both registrations are undone there. The observer of an earlier view is
		// removed before the new one is added, so only one is ever registered.
		AppMessageCenter.getInstance().addPassage(this);
		
		// The previous observer is removed first, so repeated view creation does not leave several
		// observers registered.
		MainActivity.LocaPushBroadcasrReceiver.removeObserver(notifyObserver);
		 notifyObserver = new MainActivity.PushNotifyObserver() {
			
			@Override
			public void onPushNotify(String did) {
				setViewPageCurItemByPushDeviceID(did);
			}
		};
		MainActivity.LocaPushBroadcasrReceiver.addObserver(notifyObserver);
	}
	
	@Override
	public void onDestroy() {
		// Any exception from the removal is ignored so that the message-center removal and
		// super.onDestroy still run.
		try {
			MainActivity.LocaPushBroadcasrReceiver.removeObserver(notifyObserver);
		} catch (Exception e) {
		}
		AppMessageCenter.getInstance().removePassage(this);
		super.onDestroy();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10088: device name was modified
		if(resultCode == 10088){
			indicator.UpdateCurHighLightTextView(mViewPager.getCurrentItem(), data.getStringExtra("deviceName"));
		}
		// Every result is also passed on to the current page fragment; if looking it up throws,
		// the result is dropped.
		Fragment curf = null;
		try {
			curf = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
		} catch (Exception e) {
		}
		if(curf!=null){
			curf.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Stops the pages the pager currently holds: the current one and those within the offscreen
	// limit on either side. A failure on one page does not stop the loop.
	public void stopAll(){
		// For example, with cur = 4, lim = 1 and 5 pages, i runs from 3 to min(5, 4) = 4.
		int cur = mViewPager.getCurrentItem(), lim = mViewPager.getOffscreenPageLimit();
		for(int i = Math.max(0, cur - lim) ; i <= Math.min(cur + lim, mAdapter.getCount() - 1); i ++){
			try {
				((VpSimpleFragment)mViewPager.getAdapter().instantiateItem(mViewPager, i)).stop();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		rootView.refreshDrawableState();
		// The first page is tested before the last, so a list with a single device shows only the
		// right arrow.
		if (null != adapterDatas && adapterDatas.size() != 0) {
			if(position==0){
				leftIcon.setVisibility(View.GONE);
				rightIcon.setVisibility(View.VISIBLE);
			}else if(mDatas.size()-1 == position){
				rightIcon.setVisibility(View.GONE);
				leftIcon.setVisibility(View.VISIBLE);
			}else{
				leftIcon.setVisibility(View.VISIBLE);
				rightIcon.setVisibility(View.VISIBLE);
			}
		}else{
			leftIcon.setVisibility(View.GONE);
			rightIcon.setVisibility(View.GONE);
		}
	}
	
	// Pages are added through the child fragment manager so that they belong to this fragment; the
	// first fetch starts at the end.
	private void initViews(View view) {

		mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
		mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mIndicator = (LinearLayout) rootView.findViewById(R.id.id_indicator);
		
		bar = (RelativeLayout) view.findViewById(R.id.bar);
        main_left_icon = (ImageView) view.findViewById(R.id.main_left_icon);
        main_left_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.find_navshare));
        main_left_icon.setOnClickListener(this);
        main_right_icon = (ImageView) view.findViewById(R.id.main_right_icon);
        main_right_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.find_navscan));
        main_right_icon.setOnClickListener(this);
		
		tx_TopBarTitle = (TextView) view.findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.tab_tx_discover);
		leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		leftIcon.setOnClickListener(this);
		rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
		rightIcon.setOnClickListener(this);
		updateData();
	}

	// Clears the container and adds a new indicator that shows three tabs at a time and reports
	// page changes to onPageSelected. Callers must then set its titles and bind it to the pager.
	public void initIndicator() {
		mIndicator.removeAllViews();
		indicator = new ViewPagerIndicator(getActivity());
		indicator.setVisibleTabCount(3);
		indicator.setOnPageChangeListener(this);
		mIndicator.addView(indicator, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	// The loader is reused unless it is missing or has lost its callback; in either case it is
	// rebuilt with this fragment as the callback, and results come back through dataCallBack.
	public void updateData(){
		if (getDiscoverData == null || getDiscoverData.getCallBack()==null ) {
			getDiscoverData = new GetDiscoverData(getActivity());
			getDiscoverData.setCallBack(this);
		}
		getDiscoverData.getDeviceListAction();
	}

	// Replaces both lists wholesale: the beans are copied and the titles are rebuilt from getNm in
	// the same order.
	private void initDatas(ArrayList<DiscoverListBean> listDatas) {
		rootView.refreshDrawableState();
		if (mDatas != null && mDatas.size() > 0) {
			mDatas.clear();
		}
		if (mTabDiscoverListBeans != null && mTabDiscoverListBeans.size() > 0) {
			mTabDiscoverListBeans.clear();
		}
		mTabDiscoverListBeans.addAll(listDatas);
		mDatas = new ArrayList<String>();
		for (DiscoverListBean data : listDatas) {
			mDatas.add(data.getNm());
		}
	}
	
	int cmd = -1;
	// Applies a single insert or removal at the index found by findDifIndex and returns 1, or
	// returns -1 when no index is found. For example, titles A, C with a new list A, B, C and
	// ADDDEVICE give index 1, where B is inserted. Any other cmd changes nothing but still returns
	// 1.
	int initDataAddDel(int cmd,ArrayList<DiscoverListBean> listDatas) {
		int retValue = -1;
		int ret = findDifIndex(listDatas);
		
		if(ret!=-1){
			switch (cmd) {
			case ADDDEVICE:
				mDatas.add(ret, listDatas.get(ret).getNm());
                mTabDiscoverListBeans.add(ret, listDatas.get(ret));
				break;
			case DELETEDEVICE://删除
				mDatas.remove(ret);
				mTabDiscoverListBeans.remove(ret);
				break;
			default:
				break;
			}
			retValue = 1;
		}
		return retValue;
	}
	
	//寻找不同点
	int findDifIndex(ArrayList<DiscoverListBean> listDatas){

		// Only sizes that differ by exactly one are compared. Names are checked up to the shorter
		// length, and the result is the first mismatch, or that length when all match. For
		// example, titles A, B, C against a list A, C give size 2, and i = 1 differs, so the
		// result is 1.
		int retValue = -1;
		
		if(Math.abs(listDatas.size() - mDatas.size())==1){
			int size = listDatas.size();
			if(size < mDatas.size() ){
				size = listDatas.size();
			}else {
				size=mDatas.size();
			}
			
			for(int i = 0; i < size; i ++){
				if(!listDatas.get(i).getNm().equals(mDatas.get(i))){
					retValue = i;
					return retValue;
				}
			}
			retValue = size;
		}
		return retValue;
		
	}
	
	
	@Override
	public void onClick(View view) {
		// The arrows step one page either way. The share icon toggles the popup, building a new
		// one each time it opens, and the scan icon opens the capture screen.
		int currentItem = mViewPager.getCurrentItem();
		switch (view.getId()) {
		case R.id.leftIcon:
			mViewPager.setCurrentItem(currentItem - 1);
			break;
		case R.id.rightIcon:
			mViewPager.setCurrentItem(currentItem + 1);
			break;
		case R.id.main_left_icon:
			if(popupwindow!=null&&popupwindow.isShowing()){
                popupwindow.dismiss();
			}else{
                initmPopupWindowView();
                popupwindow.showAsDropDown(bar, 10, 0);
			}
            break;
		case R.id.main_right_icon:
			Intent intent = new Intent();
            intent.setClass(getActivity(), CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
     * 创建PopupWindow
     */
    @SuppressWarnings("deprecation")
	public void initmPopupWindowView() {
        // 获取自定义布局文件popwindow_view.xml的视图
        View customView = getActivity().getLayoutInflater().inflate(R.layout.popwindow_view, null, false);
        // 创建PopupWindow实例
        int width=bar.getWidth()/2+70;
		// The width is half the bar width plus 70 px; for example, a 720 px bar gives 430. The
		// last argument makes the popup focusable.
		popupwindow = new PopupWindow(customView,width, ViewGroup.LayoutParams.FILL_PARENT, true);
		popupwindow.setOutsideTouchable(true);

        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            // Any touch on the popup content closes it and drops the reference; returning false
            // leaves the touch unconsumed.
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                return false;
            }
        });
        ListView listview = (ListView) customView.findViewById(R.id.listView_select);
        listview.setOnItemClickListener(this);

        // The type strings here are the ones that onItemClick matches to choose a share path.
        popWindowList = new ArrayList<PopWindowBean>();
        
        PopWindowBean naoBean = new PopWindowBean("nao", R.drawable.share_nao, getString(R.string.shareToMemorry));
        popWindowList.add(naoBean);
        PopWindowBean friendBean = new PopWindowBean("friend", R.drawable.share_friend, getString(R.string.shareToFriends));
        popWindowList.add(friendBean);
        PopWindowBean weixinBean = new PopWindowBean("weixin", R.drawable.share_weixin, getString(R.string.shareToChat));
        popWindowList.add(weixinBean);

        popWindowAdapter = new PopWindowAdapter(getActivity(), popWindowList);
        listview.setAdapter(popWindowAdapter);


    }

	@Override
	public void dataCallBack(ArrayList<DiscoverListBean> adapterDatas) {
		// Hands the list to the handler so that all view updates run on the handler's thread.
		Message msg = new Message();
		msg.what = 100;
		msg.obj = adapterDatas;
		handler.sendMessage(msg);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The last page is tested before the first, so with a single page only the left arrow
		// shows.
		this.position = position;
		if (position == mDatas.size()-1) {
			rightIcon.setVisibility(View.GONE);
			leftIcon.setVisibility(View.VISIBLE);
		} else if (position == 0) {
			leftIcon.setVisibility(View.GONE);
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	// Creates a new VpSimpleFragment for each bean; as a state adapter, it may destroy pages that
	// are off screen and recreate them later.
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTabDiscoverListBeans.size();

		}

		@Override
		public Fragment getItem(int position) {
			return new VpSimpleFragment(mTabDiscoverListBeans.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard every page on notifyDataSetChanged and rebuild
			// it from the current bean list.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((VpSimpleFragment)object).stop();
			// The page is stopped before it is removed, so nothing it runs is left going after
			// destruction.
			super.destroyItem(container, position, object);
		}

	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int itemPosition, long id) {
		
		// The type is trimmed before matching, and the popup is dismissed after any item, even an
		// unknown type.
		if("nao".equals(popWindowList.get(itemPosition).getType().trim())){
			//存忆
			shareImage("nao");
        } else if("weixin".equals(popWindowList.get(itemPosition).getType().trim())){
        	//微信
        	shareImage("weixin");
        }else if("friend".equals(popWindowList.get(itemPosition).getType().trim())){
        	//朋友圈
        	shareImage("friend");
        }
         if(popupwindow!=null){
         	popupwindow.dismiss();
         }
		
	}
	
	private void shareImage(final String type) {
		// The WeChat share paths need the WeChat app installed; the in-app "nao" one does not.
		if (!"nao".equals(type) && !api.isWXAppInstalled()) {
			Toast.makeText(getActivity(), R.string.tip_wx_notinstall, Toast.LENGTH_SHORT).show();
			return;
		}
		UIHelper.addScreenShot(getActivity(), new ScreenShotView.OnScreenShotListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onComplete(Bitmap bm) {
				// Both paths use the same temp path: the WeChat image object points at it, and the
				// "nao" path writes the bitmap there at quality 100 before opening the publish
				// screen.
				String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
				if (type.equals("friend") || type.equals("weixin")) {
					// 初始化一个WXImageObject对象
					WXImageObject imgObj = new WXImageObject();
					// 设置文件路径
					imgObj.setImagePath(mCutImagePath);

					// 初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					// 设置WXImageObject
					msg.mediaObject = imgObj;

					// The thumbnail is a 150x150 scaled copy of the screenshot just taken, not read
					// back from the temp file; the full bitmap is recycled once the copy exists.
					Bitmap bmp = bm;
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					// "friend" posts to the timeline scene, while "weixin" sends to a chat
					// session.
					if (type.equals("friend")) {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					} else {
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}
					api.sendReq(req);
				} else if (type.equals("nao")) {
					Intent intent=new Intent(getActivity(), MemoryPublishContentActivity.class);
					intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);

					try {
						ImageUtils.saveImageToSD(getActivity(), ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
					} catch (IOException e) {
						// A failed save is only logged, and the publish screen still opens.
						e.printStackTrace();
					}
					startActivity(intent);
				}
			
			}
		});
		
	}
	
	private String buildTransaction(final String type) {
		 // Joins the type and the current time in milliseconds, for example "img" followed by the
		 // millisecond count, so that each request gets its own transaction string.
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  + System.currentTimeMillis();
		
	}
	
	private IWXAPI api;

	@Override
	public void recvMsg(int what,Object data) {
		// Any other code leaves msg.what at 0, which the handler ignores; add and delete codes are
		// also recorded in cmd.
		Message msg = new Message();
		
		if(Refresh == what){
			msg.what = what;
		}else if(CamRefresh == what){
			msg.what = what;
		}else if(SleepRefresh == what){
			msg.what = what;
		}else if(ADDDEVICE==what){
			msg.what = what;
			this.cmd = ADDDEVICE;
		}else if(DELETEDEVICE==what){
			msg.what = what;
			this.cmd = DELETEDEVICE;
		}
		
		handler.sendMessage(msg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached root from its old container so that the next onCreateView can return
		// it to a new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }    
	}
	
}
