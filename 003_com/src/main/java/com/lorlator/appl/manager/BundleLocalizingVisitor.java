/*
 * Overwrites the name and description of drill-down data with the language bundle that
 * LanguageBundleResolver picks for one user, as a LearningPathVisitor. Only job profiles and
 * competencies are changed; items, learning modules and prerequisites are left alone. The visit
 * methods return true for items and job profiles and false for competencies, learning modules and
 * prerequisites.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.binding.JobProfileBundle;

public class BundleLocalizingVisitor implements LearningPathVisitor
{
    /**
     * Profile handed to LanguageBundleResolver on every bundle choice; it is fixed for the
     * visitor's lifetime.
     */
    private final UserProfile user;

    public BundleLocalizingVisitor(final UserProfile user)
    {
        this.user = user;
    }

    @Override
    public boolean visitItem(final LearnerContext learnerContext)
    {
        return true;
    }

    @Override
    public boolean visitJobProfile(final JobProfileDrillDownData data)
    {
        // With no bundles the name and description already in the data stay as they are.
        if (!data.getLanguageBundles().isEmpty())
        {
            // The resolver's pick is cast to JobProfileBundle; any other bundle type would throw
            // ClassCastException here.
            JobProfileBundle jobProfile = (JobProfileBundle) LanguageBundleResolver.selectBundleForUser(user, data.getLanguageBundles());
            data.setJobProfileName(jobProfile.getName());
            data.setDesc(jobProfile.getDescription());
        }
        return true;
    }

    @Override
    public boolean visitCompetency(final CompetencyDrillDownData data)
    {
        if (!data.getLanguageBundles().isEmpty())
        {
            Competency competency = (Competency) LanguageBundleResolver.selectBundleForUser(user, data.getLanguageBundles());
            data.setCompetencyName(competency.getName());
            data.setDesc(competency.getDescription());
        }
        // Returns false even when the competency was localized, unlike visitJobProfile.
        return false;
    }

    @Override
    public boolean visitLearningModule(final LearningModuleDrillDownData data)
    {
        return false;
    }

    @Override
    public boolean visitPrerequisite(final Prerequisite prerequisite)
    {
        return false;
    }
}
