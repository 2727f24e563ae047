/*
 * Holds a learner context made of job profile drill-downs keyed by job profile id, plus group
 * entries recorded per job profile. The constructor registers each drill-down, where a later one
 * with the same id replaces an earlier one, and visitors and value collection walk the same map.
 * expandAllGroups turns each drill-down into one copy per group added through addGroup, so groups
 * must be added before expanding.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.criteria.Expression;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.reminder.mail.GroupEntry;
import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see LearnerContext
 */
public class JobProfileGroup extends LearnerContext implements Comparable<JobProfileGroup> {

    public JobProfileGroup(UserTrainingLoader loader, String sessionID, String userName, String languageCode, String memberClientCode,
            String memberManagerName, List<JobProfileDrillDownData> jobProfileDrillDowns, String defaultEmail, String locale) {

        super(loader, sessionID, userName, "", memberClientCode, memberManagerName, languageCode, defaultEmail, locale, JobProfileGroup.defaultCode);
        groupsByJobProfile = new HashMap<>();
        // drillDowns is initialized at its declaration, which runs before this body, so
        // addDrillDown can fill it here.
        jobProfileDrillDowns.forEach(this::addDrillDown);
    }

    public List<JobProfileDrillDownData> getJobProfileDrillDowns() {
        // Returns a new list built from the map's values, so callers can change it without
        // touching the map; its order follows HashMap iteration and is unspecified.
        return CollectionUtil.toList((Iterable<JobProfileDrillDownData>) new ArrayList<>(drillDowns.values()));
    }

    public void addDrillDown(JobProfileDrillDownData data) {
        drillDowns.put(data.getJobProfileId(), data);
    }

    public void removeDrillDown(JobProfileDrillDownData data) {
        drillDowns.remove(data.getJobProfileId());
    }

    @Override
    public int compareTo(JobProfileGroup other) {
        // Ordering rests only on the sort key inherited from LearnerContext.
        return getSortKey().compareTo(other.getSortKey());
    }

    public final ImmutableList<Expression> collectValues(Booking b) {
        ImmutableList.Builder<Expression> bldr = ImmutableList.builder();
        for (JobProfileDrillDownData data : getJobProfileDrillDowns()) {
            bldr.add(data.value(b));
        }
        return bldr.build();
    }

    @Override
    public void accept(LearningPathVisitor visitor) {
        // Drill-downs are visited only when visitItem returns true for this group.
        if (visitor.visitItem(this)) {
            for (JobProfileDrillDownData data : drillDowns.values()) {
                data.accept(visitor);
            }
        }
    }

    public Map<String, JobProfileDrillDownData> getDrillDownMap() {
        // Returns the live map, so changes by the caller alter this group's drill-downs.
        return drillDowns;
    }

    public void addGroup(String jpId, String groupCode, String groupName) {
        // Creates the list on first use for a job profile id; repeated group codes are appended,
        // not merged.
        groupsByJobProfile.putIfAbsent(jpId, new ArrayList<>());
        groupsByJobProfile.get(jpId).add(GroupEntry.builder().groupCode(groupCode).groupName(groupName).build());
    }

    public List<JobProfileDrillDownData> expandAllGroups() {
        List<JobProfileDrillDownData> expandedList = new ArrayList<>();
        getJobProfileDrillDowns().forEach(profile -> expandGroups(expandedList, profile));
        return expandedList;
    }

    private void expandGroups(List<JobProfileDrillDownData> expandedList, JobProfileDrillDownData profile) {
        // The group list is read without a null check, so every drill-down's job profile id needs
        // at least one addGroup call first.
        groupsByJobProfile.get(profile.getJobProfileId()).forEach(group -> expandGroup(profile, expandedList, group));
    }

    private static void expandGroup(JobProfileDrillDownData profile, List<JobProfileDrillDownData> expandedList,
            GroupEntry group) {
        // The shared drill-down is changed for each group and then copied, so each list element
        // keeps one group's code and name while the original ends holding the last group's values.
        profile.setJpGroupCode(group.groupCode);
        profile.setJpGroupName(group.groupName);
        expandedList.add(new JobProfileDrillDownData(profile));
    }

    private final Map<String, JobProfileDrillDownData> drillDowns = new HashMap<>();
    private final Map<String, List<GroupEntry>> groupsByJobProfile;

    /**
     * Set once when the class loads and passed as the last argument of the parent constructor.
     */
    private static final String defaultCode;

    static {
        // XOR-decodes the code passed to the parent constructor
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 200;
                    break;
                case 1:
                    key = 166;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 73;
                    break;
                case 5:
                    key = 100;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (126 ^ key));
            index++;
        } while (index < chars.length);
        defaultCode = new String(chars).intern();
    }
}
