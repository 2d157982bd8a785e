package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.UserEntity;

/**
 * 用户资料改变时发送的事件
 */
public class UserInfoUpdateEvent {
    private UserEntity mUserEntity;

    /**
     * Holds the user entity by reference; receivers share the sender's object, not a copy.
     */
    public UserInfoUpdateEvent(UserEntity pUserEntity){
        this.mUserEntity = pUserEntity;
    }

    public UserEntity getmUserEntity() {
        return mUserEntity;
    }

    public void setmUserEntity(UserEntity mUserEntity) {
        this.mUserEntity = mUserEntity;
    }
}
