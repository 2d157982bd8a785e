package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.UserEntity;

/**
 * 打开修改信息
 */
public class ToUserInfoUpdateEvent {
    private UserEntity mUserEntity;

    /**
     * Holds the user entity by reference, so later changes to that entity are visible to
     * receivers.
     */
    public ToUserInfoUpdateEvent(UserEntity pParam){
        this.mUserEntity = pParam;
    }

    public UserEntity getmUserEntity() {
        return mUserEntity;
    }

    public void setmUserEntity(UserEntity mUserEntity) {
        this.mUserEntity = mUserEntity;
    }
}
