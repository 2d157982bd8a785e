/*
 * Data holder for a piece of user work together with social data: praise, comments, listeners,
 * sharing, review and visibility flags, and PK and VIP flags. It also carries the behaviour of
 * three interfaces. For playback it turns its id into a string audio id, returns a null URI and
 * exposes a single flag. For caching it merges praise flag, praise count and comment count from a
 * fresher copy and keys on id. For recommendations it uses id as the recommend id. Most fields are
 * boxed so that null can mean "not supplied", and autoupdate relies on that to skip fields.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.PraiseUserEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class PartWorkEntity extends JoyEnglishEntity implements MultiAudioPlayable ,AutoupdateFromCache<PartWorkEntity> , Recommendable{
	
	/**
	 * Boxed id drives getAudioId, getKey, needCache and getRecommendId, and each of them handles a
	 * null id differently.
	 */
	private Integer id ;
	private String name;
	//描升
	private int points ;
	private String title;
	private String avatar;
	private String imageUrl;
	private Integer duration;	//持续时间
	private Float score; //得分
	private Integer rank ;      //排名
	private String praiseUserName; //最后一个点赞体验
	private Integer readCount ;   //阅读次数
	//运营添加
	private Boolean visibleFlag;  //对用户是否可见
	private Boolean checkFlag;    //审核是否通过
	//分享专属字段
	private Long shareTime; //分享时间
	private Boolean shareFlag; //是否分享妙圈
	
	/**
	 * Jackson ignores this field for JSON, so it is set only in code through setSingle and
	 * defaults to false.
	 */
	@JsonIgnore
	private boolean single = false;
	
	/**
	 * Primitive, so an unset typeId reads 0, which is the value the trailing note assigns.
	 */
	private int typeId ; //0 收藏
	
	private Integer accountId;
	//提升专属字段
	private Long time;  //修改时间
	private Integer percent; //收听进度
	//我的妙圈专有字段
	/**点赞累计数量*/
	private Integer praiseCount ;
	/**是否点赞*/
	private Boolean praiseFlag ;
	//点赞用户信息
	private  List<PraiseUserEntity> praiseUser;
	/**评论累计数量*/
	private Integer commentCount;
	/**评论信息*/
	private List<PartWorkCommentEntity> comments;
	
	/**
	 * Backs the Recommendable accessors; it stays null until set.
	 */
	private Boolean recommendFlag ;
	
	/**监听累计次数*/
	private Integer listenerCount ;
	
	/**
	 * Primitive, so it reads false until set, unlike the boxed flags above.
	 */
	private boolean pkFlag;  //1:可对战
	private Integer createUserId;   //可对战：1、创建人
	
	private boolean vipFlag;
	
	private Boolean newFlag;
	
	public Boolean getNewFlag() {
		return newFlag;
	}
	public void setNewFlag(Boolean newFlag) {
		this.newFlag = newFlag;
	}
	public boolean isPkFlag() {
		return pkFlag;
	}
	public Integer getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(Integer createUserId) {
		this.createUserId = createUserId;
	}
	public String getPraiseUserName() {
		return praiseUserName;
	}
	public void setPraiseUserName(String praiseUserName) {
		this.praiseUserName = praiseUserName;
	}
	public void setPkFlag(boolean pkFlag) {
		this.pkFlag = pkFlag;
	}
	public Integer getRank() {
		return rank;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Boolean getShareFlag() {
		return shareFlag;
	}
	public void setShareFlag(Boolean shareFlag) {
		this.shareFlag = shareFlag;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public Integer getDuration() {
		return duration;
	}
	/**
	 * Null-safe view of duration: null gives 0 and 95 gives 95, so callers doing arithmetic avoid
	 * unboxing a null.
	 */
	public int getDurationVal() {
		return duration == null?0:duration;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	public Integer getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}
	public Boolean getPraiseFlag() {
		return praiseFlag;
	}
	public void setPraiseFlag(Boolean praiseFlag) {
		this.praiseFlag = praiseFlag;
	}
	public Float getScore() {
		return score;
	}
	public void setScore(Float score) {
		this.score = score;
	}
	
	public Integer getAccountId() {
		return accountId;
	}
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public Long getTime() {
		return time;
	}
	public Integer getPercent() {
		return percent;
	}
	public void setPercent(Integer percent) {
		this.percent = percent;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	
	public Integer getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it affect this entity.
	 */
	public List<PartWorkCommentEntity> getComments() {
		return comments;
	}
	
	public List<PraiseUserEntity> getPraiseUser() {
		return praiseUser;
	}
	public void setPraiseUser(List<PraiseUserEntity> praiseUser) {
		this.praiseUser = praiseUser;
	}
	public void setComments(List<PartWorkCommentEntity> comments) {
		this.comments = comments;
	}
	
	@Override
	public Boolean getRecommendFlag() {
		return recommendFlag;
	}
	@Override
	public void setRecommendFlag(Boolean recommendFlag) {
		this.recommendFlag = recommendFlag;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public Long getShareTime() {
		return shareTime;
	}
	public void setShareTime(Long shareTime) {
		this.shareTime = shareTime;
	}

	public Integer getListenerCount() {
		return listenerCount;
	}
	public void setListenerCount(Integer listenerCount) {
		this.listenerCount = listenerCount;
	}
	public Integer getReadCount() {
		return readCount;
	}
	public void setReadCount(Integer readCount) {
		this.readCount = readCount;
	}
	
	@Override
	public String getAudioId() {
		// Builds the audio id by string concatenation, so id 42 gives "42"; with no id it returns
		// null rather than the text "null".
		return id != null ? (id+""): null;
	}

	/**
	 * Returns null in every case, so on this type only getAudioId identifies the audio.
	 */
	@Override
	public String getAudioUri() {
		
		return null;
	}
	
	/**
	 * Copies only praiseFlag, praiseCount and commentCount from t, and only the ones that are
	 * non-null, so a partial update never wipes known values. A null t leaves this object
	 * unchanged. For example, t with praiseCount 5 and commentCount null sets praiseCount to 5 and
	 * keeps the current comment count. The comment and praise-user lists are not touched.
	 */
	@Override
	public void autoupdate(PartWorkEntity t) {
		if(t != null) {
			if(t.getPraiseFlag() != null) {
				setPraiseFlag(t.getPraiseFlag());
			}
			if(t.getPraiseCount() != null) {
				setPraiseCount(t.getPraiseCount());
			}
			if(t.getCommentCount() != null) {
				setCommentCount(t.getCommentCount());
			}
		}
	}
	
	/**
	 * Cache key is the id, or 0 when id is null, so entities without an id all share key 0;
	 * needCache flags those as not cacheable.
	 */
	@Override
	public int getKey() {
		return id != null?id:0;
	}
	/**
	 * True only when id is non-null, which is the same case in which getKey returns a real id.
	 */
	@Override
	public boolean needCache() {
		return id != null;
	}
	@Override
	public boolean isSingle() {
		return single;
	}
	public void setSingle(boolean single) {
		this.single = single;
	}
	
	/**
	 * Recommend id is the entity id itself, so it is null whenever id is null.
	 */
	@Override
	public Integer getRecommendId() {
		return id;
	}
	
	public Boolean getCheckFlag() {
		return checkFlag;
	}
	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
	public Boolean getVisibleFlag() {
		return visibleFlag;
	}
	public void setVisibleFlag(Boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}
	
	public boolean isVipFlag() {
		return vipFlag;
	}
	public void setVipFlag(boolean vipFlag) {
		this.vipFlag = vipFlag;
	}
	
	
}
