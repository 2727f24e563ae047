package com.lorlator.adapters.virtualclassroom.session.info;

/**
 * The configuration of the room of a virtual classroom course (CourseInfo).
 */
public class RoomConfig {
}
