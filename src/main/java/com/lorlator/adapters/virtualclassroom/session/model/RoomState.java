package com.lorlator.adapters.virtualclassroom.session.model;

/**
 * The state of the room of a virtual classroom session (SessionSettings, SessionRecord).
 */
public class RoomState {
}
