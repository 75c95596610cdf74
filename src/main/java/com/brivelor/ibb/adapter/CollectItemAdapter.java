/*
 * Binds collected items to cells showing an optional picture and always a name, with a divider
 * hidden on every third cell. Two lists are kept. mList is displayed and held by reference.
 * originalList is a new list holding only the items with a non-empty name, rebuilt by getValue in
 * the constructor and in setOriginalList. Views are recycled through ViewHolder tags, so every
 * field set in getView is reset on each bind.
 */
package com.brivelor.ibb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.CollectBean;
import com.brivelor.ibb.tools.MyLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CollectItemAdapter extends BaseAdapter {
    private ArrayList<CollectBean> mList;
    /**
     * This is always a filtered copy, never the caller's list, though the CollectBean elements are
     * shared.
     */
    private ArrayList<CollectBean> originalList;
    private Context mContext;

    /**
     * original must be non-null because getValue iterates it. collects is kept as given.
     */
    public CollectItemAdapter(Context context, ArrayList<CollectBean> collects, ArrayList<CollectBean> original) {
        originalList = getValue(original);
        mList = collects;
        mContext = context;
    }

    @SuppressLint("NewApi")
    public View getView(int index, View convertView, ViewGroup parent) {

        int sdk = Build.VERSION.SDK_INT;

        ViewHolder holeder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                                        .inflate(R.layout.collect_item_layout, parent, false);
            holeder = new ViewHolder();
            holeder.imgText = (TextView) convertView.findViewById(R.id.imgText);
            holeder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holeder.rightLine = (ImageView) convertView.findViewById(R.id.rightLine);
            convertView.setTag(holeder);
        } else {
            holeder = (ViewHolder) convertView.getTag();
        }
        CollectBean collectBean = mList.get(index);
        // Clears a recycled view's image and background first, so a previous item's picture is not
        // shown while this one loads or when this item has no URL.
        holeder.imgIcon.setImageBitmap(null);

        // setBackground exists only from API level 16 (JELLY_BEAN), so older devices take the
        // deprecated call. The NewApi suppression covers this branch.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            holeder.imgIcon.setBackgroundDrawable(null);
        } else {
            holeder.imgIcon.setBackground(null);
        }

        String url = collectBean.getUpic();
        // With a URL, both the icon and the name are shown. Without one, the icon is GONE and only
        // the name takes the cell.
        if (url != null && !TextUtils.isEmpty(url)) {
            holeder.imgIcon.setVisibility(View.VISIBLE);
            holeder.imgText.setVisibility(View.VISIBLE);
            // Unlike the chat avatars, these images are cached in memory as well as on disk. The
            // options are rebuilt on each bind.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片
                                                                           .showImageOnFail(R.drawable.loading) // 设置图片加载或解码过程中发生错误显示的图片
                                                                           .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                                                                           .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                                                                           .build(); // 创建配置过得DisplayImageOption对象
            ImageLoader.getInstance()
                       .displayImage(url, holeder.imgIcon, options);
            String name = collectBean.getUnm();
            holeder.imgText.setText(name + "");
        } else {
            holeder.imgIcon.setVisibility(View.GONE);
            holeder.imgText.setVisibility(View.VISIBLE);
            String name = collectBean.getUnm();
            holeder.imgText.setText(name + "");
        }
        MyLog.i(collectBean.getUnm(), collectBean.getUpic());

        // The divider is hidden when index+1 is a multiple of three. For example, index 2 gives 3
        // % 3 = 0 (hidden), and index 3 gives 4 % 3 = 1 (shown).
        if ((index + 1) % 3 == 0) {
            holeder.rightLine.setVisibility(View.GONE);
        } else {
            holeder.rightLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {

        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView imgText;

        public ImageView imgIcon;

        public ImageView rightLine;
    }

    /**
     * Empties mList in place and reports whether anything was removed. Unlike getCount, this needs
     * mList to be non-null.
     */
    public boolean clearData() {
        if (mList.size() > 0) {
            mList.clear();
            return true;
        }
        return false;
    }

    /**
     * Empties only the filtered copy. The list originally passed in is untouched.
     */
    public boolean clearoriginalListData() {
        if (originalList.size() > 0) {
            originalList.clear();
            return true;
        }
        return false;
    }

    public ArrayList<CollectBean> getmList() {
        return mList;
    }

    /**
     * Replaces the displayed list without filtering or notifying.
     */
    public void setmList(ArrayList<CollectBean> mList) {
        this.mList = mList;
    }

    public ArrayList<CollectBean> getOriginalList() {
        return originalList;
    }

    public void setOriginalList(ArrayList<CollectBean> originalList) {
        this.originalList = getValue(originalList);
    }

    /**
     * Keeps items whose name is non-empty, in their original order. For example, names "a", "" and
     * null keep only "a". A null argument fails on iteration.
     */
    private ArrayList<CollectBean> getValue(ArrayList<CollectBean> collects) {
        ArrayList<CollectBean> listBeans = new ArrayList<CollectBean>();

        for (CollectBean iBean : collects) {
            String uName = iBean.getUnm();
            if (!TextUtils.isEmpty(uName)) {
                listBeans.add(iBean);
            }
        }
        return listBeans;
    }

}
