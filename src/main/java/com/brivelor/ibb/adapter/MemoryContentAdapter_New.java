/*
 * Feeds an ExpandableListView in which each ContentGroup is a group row and its comment list
 * supplies the child rows. Tapping a group's comment count does not expand anything here: it calls
 * the registered ExpandGroupListener with the group position and leaves the expanding or
 * collapsing to it. Images load through the Universal Image Loader singleton, which must be
 * initialised before any row is drawn. updateListView swaps in a new group list and redraws.
 */
package com.brivelor.ibb.adapter;

import java.util.List;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.bean.ContentGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 记忆列表: 组为一条内容, 子项为它的评论; 点击评论数展开或收起 */
public class MemoryContentAdapter_New extends BaseExpandableListAdapter {

	/**
	 * Receives the position of the group whose comment count was tapped.
	 */
	public interface ExpandGroupListener {
		void openGroupById(int groupPosition);

		void cloaseGroupById(int groupPosition);
	}

	/**
	 * Shared by avatars only: an empty or failed URL shows default_icon. Group pictures load
	 * without these options.
	 */
	private static final DisplayImageOptions ICON_OPTIONS = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).build();
	private List<ContentGroup> mGroups;
	private Context mContext;
	/**
	 * Must be set through addExpandGroupListener before any count is tapped, or the click throws a
	 * NullPointerException.
	 */
	private ExpandGroupListener mListener;

	public MemoryContentAdapter_New(List<ContentGroup> groups, Context context) {
		mGroups = groups;
		mContext = context;
	}

	public void addExpandGroupListener(ExpandGroupListener listener) {
		mListener = listener;
	}

	/**
	 * Keeps the given list itself; a null list makes getGroupCount throw.
	 */
	public void updateListView(List<ContentGroup> groups) {
		mGroups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with null comments reports zero children, so getChild is never asked for it and
		// it expands to nothing.
		List<ContentComment> comments = mGroups.get(groupPosition).getmContentComment();
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getmContentComment().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_memory_group, parent, false);
		// Content must be non-null for every group.
		Content content = mGroups.get(groupPosition).getmContent();
		showImage(content.getIc(), (ImageView) v.findViewById(R.id.memory_group_icon));
		((TextView) v.findViewById(R.id.memory_group_name)).setText(content.getNa());
		((TextView) v.findViewById(R.id.memory_group_time)).setText(content.getTm());
		((TextView) v.findViewById(R.id.memory_group_text)).setText(content.getTxt());
		ImageView pic = (ImageView) v.findViewById(R.id.memory_group_pic);
		// Visibility and loading both follow hasUrl, so a recycled row that showed a picture hides
		// it when this group has none.
		pic.setVisibility(hasUrl(content.getPic()) ? View.VISIBLE : View.GONE);
		if (hasUrl(content.getPic())) {
			ImageLoader.getInstance().displayImage(content.getPic(), pic);
		}
		TextView cmts = (TextView) v.findViewById(R.id.memory_group_cmts);
		// Shows the cmts field, so 3 displays as "(3)". This can differ from the number of child
		// rows, which come from the group's comment list.
		cmts.setText("(" + content.getCmts() + ")");
		// 展开状态由列表给出, 通过监听者展开或收起
		cmts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isExpanded and groupPosition are captured at bind time. The list rebinds its
				// group rows after expanding or collapsing, so the next tap sees the new state.
				if (isExpanded) {
					mListener.cloaseGroupById(groupPosition);
				} else {
					mListener.openGroupById(groupPosition);
				}
			}
		});
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_memory_comment, parent, false);
		// Name and text are joined by a colon, so na "Bo" and txt "hi" give "Bo:hi".
		ContentComment comment = mGroups.get(groupPosition).getmContentComment().get(childPosition);
		showImage(comment.getIc(), (ImageView) v.findViewById(R.id.memory_comment_icon));
		((TextView) v.findViewById(R.id.memory_comment_text)).setText(comment.getNa() + ":" + comment.getTxt());
		((TextView) v.findViewById(R.id.memory_comment_time)).setText(comment.getTm());
		return v;
	}

	private static boolean hasUrl(String url) {
		// Null, an empty string and the four-letter text "null" all count as no URL; anything else
		// counts as one.
		return !TextUtils.isEmpty(url) && !url.equals("null");
	}

	// 无头像时显示默认头像
	private static void showImage(String url, ImageView view) {
		// A null URI makes the loader show the empty-URI image, default_icon, which also replaces
		// any avatar left on a recycled row.
		ImageLoader.getInstance().displayImage(hasUrl(url) ? url : null, view, ICON_OPTIONS);
	}
}
