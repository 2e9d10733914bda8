package com.alsavik.app.chatroom.entity;

/** One mic seat of a voice room; allowTake tells whether the seat may be taken, user who holds it. */
public class ChatRoomMicQueueEntity {
    private Boolean allowTake;
    private ChatRoomUserContainerEntity user;

    public ChatRoomMicQueueEntity() {
    }

    public ChatRoomMicQueueEntity(Boolean allowTake, ChatRoomUserContainerEntity user) {
        this.allowTake = allowTake;
        this.user = user;
    }

    public Boolean getAllowTake() {
        return allowTake;
    }

    public ChatRoomUserContainerEntity getUser() {
        return user;
    }
}
