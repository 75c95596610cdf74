/*
 * Pairs one Content with the comments the expandable list shows as its children.
 * MemoryContentAdapter_New treats a null comment list as having no children.
 */
package com.brivelor.ibb.bean;

import java.util.List;

/** 回忆列表的一组：内容 + 评论 */
public class ContentGroup {
	private Content mContent;
	private List<ContentComment> mContentComment;

	public Content getmContent() {
		return mContent;
	}

	public void setmContent(Content mContent) {
		this.mContent = mContent;
	}

	public List<ContentComment> getmContentComment() {
		return mContentComment;
	}

	public void setmContentComment(List<ContentComment> mContentComment) {
		this.mContentComment = mContentComment;
	}
}
