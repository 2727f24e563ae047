package com.lorlator.adapters.virtualclassroom.session.model;

/**
 * The options of the room of a virtual classroom session (SessionSettings, SessionRecord).
 */
public class RoomOptions {
}
