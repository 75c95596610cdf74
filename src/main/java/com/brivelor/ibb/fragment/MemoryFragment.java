/*
 * Shows the signed-in user's memory feed as a pull-to-refresh expandable list under a header of
 * content counts, and lets the user start a new post from text, the camera or the gallery.
 * Creating the view, pulling to refresh and loading more each fire two asynchronous POSTs: one for
 * the type counts and one for a page of content. Their callbacks parse the JSON and post the
 * result to mHandler, tagged by a code in arg1. The handler fills mContentGroupList, refreshes the
 * adapter and header, and stops the list's loading indicators. The shared cid field picks which
 * page is requested and whether the handler replaces or appends.
 */
package com.brivelor.ibb.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.MemoryPublishContentActivity;
import com.brivelor.ibb.adapter.MemoryContentAdapter_New;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentGroup;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.customview.XExListView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NetWorkUtils;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnClickListener so the header layouts and the title icon all route through one
 * onClick switch.
 */
public class MemoryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MemoryFragment";
    private XExListView mContentListView;
    private View mContainView;
    private Context mContext;
    private NetWorkUtils mNetWorkUtils;
    private HttpPostData mHttpPostData;
    private MemoryContentAdapter_New mAdapter;

    /**
     * Backing list shared with the adapter: the handler clears or appends to it, and
     * getCurrentMinCid reads it to build the next paging cursor.
     */
    private List<ContentGroup> mContentGroupList = new ArrayList<ContentGroup>();

    private View mContentListViewHeader;
    private RoundImageView memory_user_icon;
    private TextView memory_contentcount_textview;
    private TextView memory_urlcount_textview;
    private TextView memory_sharecount_textview;
    private ImageView main_left_icon;
    private ImageView main_right_icon;
    private RelativeLayout memoey_add_content_layout;
    private RelativeLayout memory_camera_content_layout;
    private RelativeLayout memory_pic_content_layout;
    private RelativeLayout memory_friend_content_layout;

    /**
     * cid is the paging cursor. Empty means ask for the newest page; otherwise it holds the
     * smallest cid already loaded, so the server returns older items.
     */
    private String cid = "";
    private String oid = "";
    private String cnt = "";

    /**
     * Result codes carried in Message.arg1 from the HTTP callbacks to mHandler; Request_Empty and
     * Request_Fail are handled alike apart from whether a toast text is attached.
     */
    public static final int Request_Success = 100;
    public static final int Request_Fail = -100;
    public static final int Request_Empty = 111;

    public static final int Request_ContentTypeCount_Success = 101;
    public static final int Request_ContentTypeCount_Fail = -101;

    /**
     * Request codes for startActivityForResult; doPhoto uses them to tell a camera result from a
     * gallery result.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is already attached when onCreate runs, so getActivity gives a usable
        // context for NetWorkUtils and later toasts.
        mContext = getActivity();
        mNetWorkUtils = new NetWorkUtils(mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        if (mContainView != null) {
            ViewGroup parent = (ViewGroup) mContainView.getParent();
            if (parent != null) {
                parent.removeView(mContainView);
            }
        }
        // A fresh layout is inflated on every call and replaces the cached one, so the list,
        // header and adapter are rebuilt and both requests are sent again.
        mContainView = inflater.inflate(R.layout.fragment_memory_layout_new, container, false);
        // initDatas must run before any request because it sets mHttpPostData; initView must run
        // before any response reaches mHandler, which uses the list and adapter.
        initDatas();
        initView();
        // Clearing the cursor makes the first response be treated as a first page, so the handler
        // replaces rather than appends.
        cid = "";
        sendRequestContentTypeCount();
        sendRequestContents(cid, oid, cnt, requestContentCallback);
        return mContainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initDatas() {
        mHttpPostData = HttpPostData.getInstance();
        if (null != MyApplication.APP_USER) {
            oid = MyApplication.APP_USER.getId();
        }
    }

    private void initView() {
        if (mContainView != null) {
            mContentListView = (XExListView) mContainView.findViewById(R.id.contentListView);
        }

        mContentListViewHeader = LayoutInflater.from(mContext).inflate(
                R.layout.item_memory_listview_header_layout, null, false);
        // The header is added before setAdapter; older ListView code only accepts headers added
        // before the adapter is set.
        mContentListView.addHeaderView(mContentListViewHeader);

        mAdapter = new MemoryContentAdapter_New(mContentGroupList, mContext);

        mContentListView.setAdapter(mAdapter);
        // The adapter drives expansion through this listener, which is the only route to expand or
        // collapse because group clicks are consumed below.
        mAdapter.addExpandGroupListener(ex);

        // Null removes the default expand arrow; the item layouts handle expansion themselves.
        mContentListView.setGroupIndicator(null);
        // 允许下拉刷新
        mContentListView.setPullLoadEnable(true);
        mContentListView.setPullRefreshEnable(true);
        mContentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                // Returning true consumes the click, so the list does not toggle the group on its
                // own.
                return true;// 不能再这里设置展开和关闭,使用自己的Setter方法展开或关闭
            }
        });
        //列表监听
        mContentListView.setXListViewListener(new XExListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                cid = ""; // 刷新从最新的一条起，不沿用加载更多的游标
                sendRequestContentTypeCount();
                sendRequestContents(cid, oid, cnt, requestContentCallback);
            }

            @Override
            public void onLoadMore() {
                // Load-more uses the smallest cid already loaded as the cursor, e.g. loaded cids
                // 30, 27, 29 give "27". With an empty list this returns "", so the response is
                // treated as a first page and replaces the list.
                cid = getCurrentMinCid(mContentGroupList);
                // The counts are refetched on load-more too, so the header stays current with each
                // fetch.
                sendRequestContentTypeCount();
                sendRequestContents(cid, oid, cnt, requestContentCallback);
            }
        });
        main_right_icon = (ImageView) mContainView.findViewById(R.id.main_right_icon);
        main_right_icon.setOnClickListener(this);

        main_left_icon = (ImageView) mContainView.findViewById(R.id.main_left_icon);
        main_left_icon.setVisibility(View.GONE);

        memoey_add_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memoey_add_content_layout);
        memoey_add_content_layout.setOnClickListener(this);


        memory_camera_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memory_camera_content_layout);
        memory_camera_content_layout.setOnClickListener(this);

        memory_pic_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memory_pic_content_layout);
        memory_pic_content_layout.setOnClickListener(this);

        memory_friend_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memory_friend_content_layout);
        memory_friend_content_layout.setOnClickListener(this);


        memory_contentcount_textview = (TextView) mContentListViewHeader.findViewById(R.id.memory_contentcount_textview);
        memory_urlcount_textview = (TextView) mContentListViewHeader.findViewById(R.id.memory_urlcount_textview);
        memory_sharecount_textview = (TextView) mContentListViewHeader.findViewById(R.id.memory_sharecount_textview);


        memory_user_icon = (RoundImageView) mContentListViewHeader.findViewById(R.id.memory_user_icon);
        if (null != MyApplication.APP_USER) {
            String ic = MyApplication.APP_USER.getIc();
            // The icon URL is skipped when empty or when it is the literal text "null".
            if (!TextUtils.isEmpty(ic) && !ic.equals("null")) {
                ImageLoader.getInstance().displayImage(MyApplication.APP_USER.getIc(), memory_user_icon);
            }
        }
    }

    //请求内容
    private void sendRequestContents(String cid, String oid, String cnt, HttpRequestResultCallback requestCallback) {
        // Without a signed-in user nothing is sent, so no message reaches mHandler and a
        // pull-to-refresh spinner stays until another response stops it.
        if (null != MyApplication.APP_USER) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            //请求者id
            paramsMap.put("id", MyApplication.APP_USER.getId());
            //上次获取内容的最小id
            paramsMap.put("cid", cid);
            //相关人员
            paramsMap.put("oid", MyApplication.APP_USER.getId());
            paramsMap.put("cnt", cnt);
            // Parameters are joined by ParamsUtils into a POST body; the reply goes to the
            // supplied callback, always requestContentCallback in this class.
            mHttpPostData.asyncUploadStr(Config.host + "GetContentsAllComment",
                    ParamsUtils.toPostStr(paramsMap), requestCallback);
        }
    }

    /**
     * Requests the per-type totals shown in the header; its callback posts only on success, so
     * failures leave the header unchanged.
     */
    private void sendRequestContentTypeCount() {
        if (null != MyApplication.APP_USER) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            //请求者id
            paramsMap.put("uid", MyApplication.APP_USER.getId());
            mHttpPostData.asyncUploadStr(Config.host + "GetContentTypeCount",
                    ParamsUtils.toPostStr(paramsMap), requestContentTypeCountCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Every group is collapsed each time the fragment resumes, e.g. on returning from the
        // publish screen, so no expanded comments are left open.
        if (mContentListView != null && mAdapter != null) {
            for (int i = 0; i <= (mAdapter.getGroupCount() - 1); i++) {
                mContentListView.collapseGroup(i);
            }
        }
        super.onResume();
    }

    /**
     * Bridges the adapter's expand and collapse requests to the list view; assigned to the adapter
     * in initView.
     */
    MemoryContentAdapter_New.ExpandGroupListener ex = new MemoryContentAdapter_New.ExpandGroupListener() {
        @Override
        public void openGroupById(int groupPosition) {
            mContentListView.expandGroup(groupPosition);
        }

        @Override
        public void cloaseGroupById(int groupPosition) {
            mContentListView.collapseGroup(groupPosition);
        }
    };

    @Override
    public void onClick(View view) {
        // The add-content layout and the title's right icon both open the publish screen with no
        // extras; camera and gallery first go through an activity result and pass the chosen path.
        switch (view.getId()) {
            case R.id.memoey_add_content_layout:
                Intent intent = new Intent(mContext, MemoryPublishContentActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.memory_camera_content_layout:
                //拍照
                takePhoto();
                break;
            case R.id.memory_pic_content_layout:
                //选图
                pickPhoto();
                break;
            case R.id.main_right_icon:
                Intent intent_page = new Intent();
                intent_page.setClass(getActivity(), MemoryPublishContentActivity.class);
                mContext.startActivity(intent_page);
                break;
            default:
                break;
        }
    }

    /**
     * Set before the camera starts and read back in doPhoto, because the camera writes to this URI
     * and the result Intent is not used to find the image.
     */
    private Uri photoUri;// 保存用户选择的或者拍照图片的uri

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; only RESULT_OK results reach doPhoto, which uses
        // requestCode to pick the branch.
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 检查是否存在SDCard
     *
     * @return
     */
    private boolean isStorageState() {
        // Only MEDIA_MOUNTED counts as available; a read-only or removed card returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 从图库选取图片
     */
    private void pickPhoto() {
        if (isStorageState()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // ACTION_GET_CONTENT with an image MIME type lets any gallery or file picker answer;
            // the chosen URI comes back in the result Intent.
            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
        } else {
            MyLog.e(TAG, getString(R.string.notFoundSDCard));
            showToast(getString(R.string.notFoundSDCard));
        }
    }

    private String picPath;// 保存照片的本地路径

    /**
     * 拍照选取图片
     */
    private void takePhoto() {
        if (isStorageState()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty MediaStore row is inserted to obtain a content URI, and EXTRA_OUTPUT tells
            // the camera to save the full-size photo there.
            photoUri = mContext.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            MyLog.e(TAG, getString(R.string.notFoundSDCard));
            showToast(getString(R.string.notFoundSDCard));
        }
    }

    /**
     * @see # 对拍照或从图库选择的图片处理
     */
    private void doPhoto(int requestCode, Intent data) {
        // Only the gallery branch reads the returned Intent; the camera branch keeps the photoUri
        // set in takePhoto.
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {// 从相册中选择图片
            if (data == null) {
                showToast(getString(R.string.selectPicError));
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                showToast(getString(R.string.selectPicError));
                return;
            }
        }
        String[] pojo = {MediaStore.MediaColumns.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(photoUri, pojo, null, null, null);
        // Reset so a failed lookup cannot reuse the path from an earlier pick.
        picPath = null;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
            picPath = cursor.getString(columnIndex);
        }
        MyLog.i(TAG, "imagePath = " + picPath);
        // If no file path was resolved, nothing is opened and no message is shown.
        if (!TextUtils.isEmpty(picPath)) {
            Intent intent = new Intent(mContext, MemoryPublishContentActivity.class);
            // The publish screen receives the local file path under the SELECT_PHOTO_PATH key.
            intent.putExtra("SELECT_PHOTO_PATH", picPath);
            mContext.startActivity(intent);
        }
    }


    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dispatch is on arg1, not msg.what, matching how every callback fills its messages.
            switch (msg.arg1) {
                case Request_Success:
                    // 刷新（cid 为空）换成第一页，加载更多接在已有内容后面
                    if (TextUtils.isEmpty(cid)) {
                        mContentGroupList.clear();
                    }
                    @SuppressWarnings("unchecked")
                    List<ContentGroup> tempContentGroup = (List<ContentGroup>) msg.obj;
                    mContentGroupList.addAll(tempContentGroup);
                    // The whole list is handed back to the adapter so it redraws with the merged
                    // contents.
                    mAdapter.updateListView(mContentGroupList);

                    mContentListView.stopRefresh();
                    mContentListView.stopLoadMore();
                    break;
                // Both requests end with stopRefresh and stopLoadMore, so whichever response
                // arrives first hides the indicator.
                case Request_ContentTypeCount_Success:
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    memory_contentcount_textview.setText(map.get("centent") + "");
                    memory_urlcount_textview.setText(map.get("url") + "");
                    memory_sharecount_textview.setText(map.get("share") + "");

                    mContentListView.stopRefresh();
                    mContentListView.stopLoadMore();
                    break;
                // A toast appears only when obj is set; an empty first page carries null, so it
                // fails quietly, while an empty load-more shows the no-more-data text.
                case Request_Empty:
                case Request_Fail:
                    mContentListView.stopRefresh();
                    mContentListView.stopLoadMore();
                    if (msg.obj != null) {
                        showToast(msg.obj + "");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 请求内容回调
     */
    private HttpRequestResultCallback requestContentCallback = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            JSONTokener jsonTokener = new JSONTokener(resultStr);
            try {
                // nextValue can return a non-object such as an array or a string; the cast then
                // throws ClassCastException, which is caught below as a parse failure.
                JSONObject jsonObject = ((JSONObject) jsonTokener.nextValue());
                // The reply is accepted only when z equals 1; its li field holds a JSON array
                // string that fastjson maps to Content objects.
                int zz = jsonObject.getInt("z");
                if (zz == 1) {
                    String c_str = jsonObject.getString("li");
                    List<Content> tempList = JSON.parseArray(c_str, Content.class);
                    if (tempList.size() > 0) {
                        List<ContentGroup> tempContentGroup = new ArrayList<ContentGroup>();
                        // Each Content becomes one group, with its own comments (getCmt) as that
                        // group's children.
                        for (Content c : tempList) {
                            ContentGroup cg = new ContentGroup();
                            cg.setmContent(c);
                            cg.setmContentComment(c.getCmt());
                            tempContentGroup.add(cg);
                        }
                        android.os.Message msg = new android.os.Message();
                        msg.arg1 = Request_Success;
                        msg.obj = tempContentGroup;
                        mHandler.sendMessage(msg);
                    } else {
                        android.os.Message msg = new android.os.Message();
                        msg.arg1 = Request_Empty;
                        // The no-more-data text is attached only for load-more, where cid is
                        // non-empty.
                        msg.obj = TextUtils.isEmpty(cid) ? null : mContext.getString(R.string.no_more_data);
                        mHandler.sendMessage(msg);
                    }
                    MyLog.i(TAG, tempList.toString());
                } else {
                    android.os.Message msg = new android.os.Message();
                    msg.arg1 = Request_Fail;
                    msg.obj = mContext.getString(R.string.errorData);
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException | ClassCastException e) {
                android.os.Message msg = new android.os.Message();
                msg.arg1 = Request_Fail;
                msg.obj = mContext.getString(R.string.jiexiFail);
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            // obtainMessage reuses a pooled Message; the result is posted the same way as the
            // messages built with new.
            android.os.Message msg = mHandler.obtainMessage();
            msg.arg1 = Request_Fail;
            msg.obj = mContext.getString(R.string.requestFail);
            mHandler.sendMessage(msg);
        }
    };
    /**
     * 请求内容统计回调
     */
    private HttpRequestResultCallback requestContentTypeCountCallback = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            MyLog.i(TAG, resultStr);
            try {
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                // Same envelope as the content reply: z equal to 1 marks success, and the counts
                // sit under the keys "1" to "4".
                JSONObject jsonObject = ((JSONObject) jsonTokener.nextValue());
                int zz = jsonObject.getInt("z");
                if (zz == 1) {
                    Map<String, String> map = new HashMap<String, String>();
                    // Counts are stored as strings because the handler only puts them into
                    // TextViews; keys "1", "2" and "3" fill the three header labels.
                    map.put("centent", jsonObject.getInt("1") + "");
                    map.put("url", jsonObject.getInt("2") + "");
                    map.put("share", jsonObject.getInt("3") + "");
                    map.put("hiyo", jsonObject.getInt("4") + "");

                    android.os.Message msg = new android.os.Message();
                    msg.arg1 = Request_ContentTypeCount_Success;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException | ClassCastException e) {
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
        }
    };

    /**
     * Iterates over a copy of the list and returns the smallest cid as text; every cid must parse
     * as an int, or Integer.valueOf throws NumberFormatException.
     */
    private String getCurrentMinCid(List<ContentGroup> contents) {
        List<ContentGroup> tmpContents = new ArrayList<ContentGroup>();
        tmpContents.addAll(contents);
        int ccid = Integer.MAX_VALUE;
        for (ContentGroup c : tmpContents) {
            if (ccid > Integer.valueOf(c.getmContent().getCid())) {
                ccid = Integer.valueOf(c.getmContent().getCid());
            }
        }
        // Integer.MAX_VALUE marks that no item was seen, so an empty list yields "" instead of a
        // number.
        return ccid != Integer.MAX_VALUE ? ccid + "" : "";
    }

    /**
     * Uses mContext, the activity captured in onCreate, and shows each message for the long
     * duration.
     */
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
