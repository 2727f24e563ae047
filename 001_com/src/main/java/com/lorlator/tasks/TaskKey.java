package com.lorlator.tasks;

import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.TaskType;

import java.util.Date;
import java.util.Objects;

/**
 * Identifies a scheduled task by type, frequency and target; date and config travel with the key
 * but do not affect equality or computeKey().
 */
public final class TaskKey {

    private TaskType taskType;
    private Frequency frequency;
    private TaskTarget target;
    private Date date;
    private TaskConfig config;

    // Lazily computed result of computeKey().
    private String cachedKey;

    private static String marker;

    static {
        // When the class initializes, marker is still null, so this default is always applied.
        if (TaskKey.getMarker() == null) {
            TaskKey.setMarker("NOvnS");
        }
    }

    public TaskKey(TaskType taskType, Frequency frequency, TaskTarget target, Date date, TaskConfig config) {
        this.taskType = taskType;
        this.frequency = frequency;
        this.target = target;
        this.date = date;
        this.config = config;
    }

    /**
     * Getters begin here.
     */


    /**
     * @return TaskType associated with this taskKey.
     */
    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * @return Frequency associated with this taskKey.
     */
    public Frequency getFrequency() {
        return frequency;
    }

    /**
     * @return Target entity associated with this taskKey.
     */
    public TaskTarget getTarget() {
        return target;
    }

    /**
     * @return Date associated with this taskKey.
     */
    public Date getDate() {
        return date;
    }

    /**
     * @return TaskConfig associated with this taskKey.
     */
    public TaskConfig getConfig() {
        return config;
    }

    /**
     * Compares task type, frequency and target; date and config are ignored.
     *
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof TaskKey)) {
            return false;
        } else {
            TaskKey other = (TaskKey) o;
            // All four parts must be non-null on both keys, or this throws NullPointerException
            // instead of returning false.
            return (this.getTaskType().equals(other.getTaskType())
                    && this.getFrequency().equals(other.getFrequency())
                    && this.getTarget().getTargetType().equals(other.getTarget().getTargetType())
                    && this.getTarget().getTargetId().equals(other.getTarget().getTargetId()));
        }
    }

    /**
     * Hashes task type, frequency and target, consistent with equals.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        return Objects.hash(getTaskType(), getFrequency(),
                getTarget().getTargetType(), getTarget().getTargetId());
    }

    /**
     * Computes key from task type, frequency and target and caches result for future use.
     *
     * @return Computed key
     */
    public String computeKey() {
        // The cache is never cleared, which is sound only because the fields feeding the key have
        // no setters.
        if (cachedKey == null) {
            // The key is the decimal String.hashCode of "type-frequency-targetType-targetId", so
            // it may be negative, and distinct tasks can share a key.
            cachedKey = String
                    .valueOf((getTaskType().toString()
                            .concat("-").concat(getFrequency().toString())
                            .concat("-").concat(getTarget().getTargetType()).concat("-")
                            .concat(getTarget().getTargetId()))
                            .hashCode());
        }
        return cachedKey;
    }

    /**
     * This is shared by every TaskKey, and a later call replaces the default.
     */
    public static void setMarker(String marker) {
        TaskKey.marker = marker;
    }

    /**
     * @return marker
     */
    public static String getMarker() {
        return marker;
    }

}
