package com.lorlator.tasks;

/**
 * What a scheduled task works on: the type of the target entity and its id.
 */
public final class TaskTarget {

    /**
     * No equals or hashCode: two targets with the same type and id are not equal.
     */
    private final String targetType;
    private final String targetId;

    public TaskTarget(String targetType, String targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetId() {
        return targetId;
    }
}
