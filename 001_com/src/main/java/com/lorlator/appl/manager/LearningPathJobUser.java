/*
 * Holds a job user's job profiles keyed by profile id, together with raw job group rows buffered
 * per profile id. The constructor loads the profiles, and addJobGroup is then called once per
 * group row. Only after all rows are in should expandJobGroups run; it produces one profile copy
 * for each pairing of a profile with one of its groups. collectValues and accept walk the same
 * profile map: the first gathers one filter value per profile for a drill-down dimension, and the
 * second passes a visitor down to each profile when the visitor accepts this user. Users sort by
 * job title.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.filter.FilterSpec;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.shared.model.JobGroupRecord;
import com.lorlator.util.CollectionUtil;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulate the dataset required for Learning Path lookups for a single job user.
 */
public class LearningPathJobUser extends LearningPathUser implements Comparable<LearningPathJobUser> {

    private final Map<String, JobProfileDrillDownData> jobProfiles;

    private final Map<String, List<JobGroupRecord>> jobGroupsByProfile;

    public LearningPathJobUser(TrainingHistoryLoader loader,
                               final String fullName,
                               final String userId,
                               final String job_title,
                               final String division,
                               final String location,
                               final List<JobProfileDrillDownData> jobProfiles,
                               final String managerId,
                               final String email) {

        // Department is passed as empty, job_title fills the job title slot, and the phone slot
        // receives the class constant pathKey rather than a caller value.
        super(loader, fullName, userId, "", division, location, job_title, managerId, email, pathKey);
        ViewContext[] pool = LearningPathUser.getSharedPool();

        this.jobProfiles = new HashMap<>();
        this.jobGroupsByProfile = new HashMap<>();

        // Profiles that share an id collapse to the last one given.
        for (JobProfileDrillDownData jobProfileDrillDownData : jobProfiles) {
            addJobProfile(jobProfileDrillDownData);
            if (pool == null) {
                break;
            }
        }
    }

    public List<JobProfileDrillDownData> getJobProfiles() {
        // Builds a fresh list from the map values, so its order follows HashMap iteration rather
        // than the order the profiles were added.
        return CollectionUtil.toList(new ArrayList<>(jobProfiles.values()));
    }

    public void addJobProfile(final JobProfileDrillDownData aJobProfile) {
        jobProfiles.put(aJobProfile.getJobProfileId(), aJobProfile);
    }

    public void removeJobProfile(final JobProfileDrillDownData aJobProfile) {
        // Only the profile entry is removed. Group rows buffered under the same id remain, but
        // they are no longer expanded because expansion walks the profile map.
        jobProfiles.remove(aJobProfile.getJobProfileId());
    }

    @Override
    public int compareTo(LearningPathJobUser o) {
        // Both job titles must be non-null; ordering is plain case-sensitive lexicographic String
        // order.
        return this.getJobTitle().compareTo(o.getJobTitle());
    }


    public final ImmutableList<FilterSpec> collectValues(final DrillDownDimension aAxisValueForDimension) {
        ImmutableList<FilterSpec> rv = null;
        ViewContext[] pool = LearningPathUser.getSharedPool();
        ImmutableList.Builder<FilterSpec> builder = ImmutableList.builder();
        // Adds one value per profile, in map order; ImmutableList.Builder rejects null, so value()
        // must return non-null for every profile.
        for (final JobProfileDrillDownData jobProfileDrillDownData : getJobProfiles()) {
            builder.add(jobProfileDrillDownData.value(aAxisValueForDimension));
            if (pool == null) {
                break;
            }
        }
        rv = builder.build();
        return rv;
    }

    @Override
    public void accept(LearningPathVisitor v) {
        ViewContext[] pool = LearningPathUser.getSharedPool();
        // The visitor's return value decides whether any profile is visited at all.
        if (v.visit(this)) {
            for (final JobProfileDrillDownData jobProfileDrillDownData : jobProfiles.values()) {
                jobProfileDrillDownData.accept(v);
                if (pool == null) {
                    break;
                }
            }
        }
    }

    public Map<String, JobProfileDrillDownData> getJobProfileMap() {
        // Returns the live map, so changes made through it affect getJobProfiles, accept and
        // expansion.
        return jobProfiles;
    }

    /**
     * Add jp groups onto profile object.  Buffer them out until all rows are received, then expand jp objects within
     * each jp group.
     */
    public void addJobGroup(String aJobProfileId, String code, String description) {
        // Rows for the same profile accumulate in arrival order, and duplicate rows are kept as
        // separate records.
        jobGroupsByProfile.putIfAbsent(aJobProfileId, new ArrayList<>()); // lazy init applicable list
        jobGroupsByProfile.get(aJobProfileId).add(
                JobGroupRecord.builder()
                        .withCode(code)
                        .withName(description)
                        .build());
    }

    /**
     * After all jp groups are loaded on the JpD objects, expand them to populate the extra jp variables.
     */
    public List<JobProfileDrillDownData> expandJobGroups() {
        // Every profile in the map must have at least one buffered group row, because
        // expandProfile looks rows up by profile id with no fallback. Example: profile P with rows
        // G1 and G2 yields two entries, P with G1 and P with G2, and profile Q with a single row
        // G3 yields one.
        List<JobProfileDrillDownData> result = new ArrayList<>();
        getJobProfiles().forEach(
                jobProfileDrillDownData -> expandProfile(result, jobProfileDrillDownData)
        );
        return result;
    }

    private void expandProfile(List<JobProfileDrillDownData> result, JobProfileDrillDownData jobProfileDrillDownData) {
        jobGroupsByProfile.get(jobProfileDrillDownData.getJobProfileId()) // get jg data for jp
                .forEach((jobGroupRecord -> { // use jg record and jp to create one expanded JpData object
                    copyWithGroup(jobProfileDrillDownData, result, jobGroupRecord);
                }));
    }

    private static void copyWithGroup(JobProfileDrillDownData jobProfileDrillDownData, List<JobProfileDrillDownData> result, JobGroupRecord jobGroupRecord) {
        // The group is written onto the source profile before the new object is built from it, so
        // each added object reflects the current group. Afterwards the source profile keeps the
        // last group applied to it.
        jobProfileDrillDownData.setJpGroupCode(jobGroupRecord.code);
        jobProfileDrillDownData.setJpGroupName(jobGroupRecord.name);
        result.add(new JobProfileDrillDownData(jobProfileDrillDownData));
    }

    private static final String pathKey;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR each character with the key and a mask chosen by its position
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 242;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 197;
                    break;
                case 3:
                    mask = 207;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 205;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (247 ^ mask));
            index++;
        } while (index < chars.length);
        pathKey = new String(chars).intern();
    }
}
