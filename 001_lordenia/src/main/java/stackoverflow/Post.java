/*
 * A mutable holder for one post, with setters for all fields and getters for only some of them.
 */
package stackoverflow;

import java.sql.Date;

/**
 * A row of the Posts table: a question (PostTypeId 1) or an answer (PostTypeId 2). Written and read
 * as post JSON with Gson.
 */
public class Post {
	/**
	 * The int fields default to 0, so a missing id or count cannot be told apart from a real 0.
	 */
	private int id;
	private int postTypeId;
	/**
	 * For a question, the id of the accepted answer; 0 when none was set.
	 */
	private int acceptedAnswerId;
	/**
	 * For an answer, the id of the question it belongs to.
	 */
	private int parentId;
	/**
	 * java.sql.Date keeps the date only; time-of-day parts are not expected to be meaningful.
	 */
	private Date creationDate;
	private Date deletionDate;
	private int score;
	private int viewCount;
	/**
	 * The post text as stored, which can hold markup; code snippets are extracted from it
	 * elsewhere.
	 */
	private String body;
	private int ownerUserId;
	private String ownerDisplayName;
	private int lastEditorUserId;
	private String lastEditorDisplayName;
	private Date lastEditDate;
	private Date lastActivityDate;
	private String title;
	/**
	 * All of the post's tags in one string, not split into a list.
	 */
	private String tags;
	/**
	 * Only read back for questions in practice, since answers leave it unset at 0.
	 */
	private int answerCount;
	private int commentCount;
	private int favoriteCount;
	private Date closedDate;
	private Date communityOwnedDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPostTypeId(int postTypeId) {
		this.postTypeId = postTypeId;
	}

	public int getAcceptedAnswerId() {
		return acceptedAnswerId;
	}

	public void setAcceptedAnswerId(int acceptedAnswerId) {
		this.acceptedAnswerId = acceptedAnswerId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setDeletionDate(Date deletionDate) {
		this.deletionDate = deletionDate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setOwnerUserId(int ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public void setOwnerDisplayName(String ownerDisplayName) {
		this.ownerDisplayName = ownerDisplayName;
	}

	public void setLastEditorUserId(int lastEditorUserId) {
		this.lastEditorUserId = lastEditorUserId;
	}

	public void setLastEditorDisplayName(String lastEditorDisplayName) {
		this.lastEditorDisplayName = lastEditorDisplayName;
	}

	public void setLastEditDate(Date lastEditDate) {
		this.lastEditDate = lastEditDate;
	}

	public void setLastActivityDate(Date lastActivityDate) {
		this.lastActivityDate = lastActivityDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public void setClosedDate(Date closedDate) {
		this.closedDate = closedDate;
	}

	public void setCommunityOwnedDate(Date communityOwnedDate) {
		this.communityOwnedDate = communityOwnedDate;
	}
}
