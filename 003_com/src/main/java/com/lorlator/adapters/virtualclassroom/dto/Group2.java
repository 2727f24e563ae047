/*
 * Turns group records from the de.vitero group schema into a plain mutable group of id, name and
 * customer id. Only the complete-group form also carries members, each turned into a Participant
 * of user id and GroupRole.
 */
package com.lorlator.adapters.virtualclassroom.dto;

import de.vitero.schema.group.Completegrouptype;
import de.vitero.schema.group.Grouptype;

import java.util.List;
import java.util.stream.Collectors;

public class Group2 {

    private int id;
    private String name;
    private int customerId;
    private List<Participant> participants;

    /**
     * The plain group type brings no members, so participants stays null rather than empty, and
     * callers must check for null.
     */
    public Group2(Grouptype group) {
        this.id = group.getId();
        this.name = group.getName();
        this.customerId = group.getCustomerid();
    }

    public Group2(Completegrouptype group) {
        this.id = group.getId();
        this.name = group.getName();
        this.customerId = group.getCustomerid();
        // Each schema participant becomes a Participant through toParticipant, kept in source
        // order in a new list.
        this.participants = group.getParticipant().stream().map(Group2::toParticipant).collect(Collectors.toList());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    /**
     * Converts the raw role with GroupRole.fromValue and pairs it with the user id.
     */
    private static Participant toParticipant(Completegrouptype.Participant p) {
        return new Participant(p.getUserid(), GroupRole.fromValue(p.getRole()));
    }
}
