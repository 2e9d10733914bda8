package com.alsavik.app.chatroom.entity;

/** One mic seat of a voice room; allowTake tells whether the seat may be taken. */
public class ChatRoomMicQueueEntity {
    private Boolean allowTake;

    public Boolean getAllowTake() {
        return allowTake;
    }
}
