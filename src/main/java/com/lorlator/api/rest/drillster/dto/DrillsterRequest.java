package com.lorlator.api.rest.drillster.dto;

import lombok.Data;

/**
 * A notification Drillster sends about an objective evaluation: what happened to it, and the evaluation with its
 * user and objective.
 */
@Data
public class DrillsterRequest {

    /** What happened to the evaluation. */
    public enum EventType {
        CREATED,
        UPDATED,
        DELETED
    }

    /**
     * What happened to the evaluation; null when the notification carries no event type.
     */
    private EventType eventType;

    /**
     * The evaluation the event is about, with its user and objective; null when the notification
     * has none.
     */
    private ObjectiveEvaluation objectiveEvaluation;

    /** The evaluation of a Drillster user on an objective. */
    @Data
    public static class ObjectiveEvaluation {

        private DrillsterUser user;

        private Objective objective;
    }

    /** A Drillster user: the id Drillster knows the user by, and the user's email address. */
    @Data
    public static class DrillsterUser {

        private String id;

        private String emailAddress;
    }

    /** A Drillster objective, by its id. */
    @Data
    public static class Objective {

        private String id;
    }
}
