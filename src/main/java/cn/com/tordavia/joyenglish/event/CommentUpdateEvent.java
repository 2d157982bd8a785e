/*
 * Reports a comment change on one part work, identified by partWorkId and commentId, together with
 * an updated count.
 */
package cn.com.tordavia.joyenglish.event;

public class CommentUpdateEvent {

	private int partWorkId;
	private int commentId;
	/**
	 * A boxed Integer, so unlike the two ids it can be null; callers must check it before
	 * unboxing.
	 */
	private Integer commentCount; // 更新的评论数量

	public CommentUpdateEvent(int partWorkId, int commentId,
			Integer commentCount) {
		this.partWorkId = partWorkId;
		this.commentId = commentId;
		this.commentCount = commentCount;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getPartWorkId() {
		return partWorkId;
	}

	public void setPartWorkId(int partWorkId) {
		this.partWorkId = partWorkId;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

}
