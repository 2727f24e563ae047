package com.lorlator.core;

import com.lorlator.appl.user.name.PersonName;
import com.lorlator.appl.course.CourseSettings;

import java.util.Comparator;
import java.util.Locale;

class NameOrderSettings implements CourseSettings {
	final BundleDao inst;

    NameOrderSettings(BundleDao inst) {
        this.inst = inst;
    }

    /**
     * Gets the name order comparator for the default locale.
     *
     * @return Comparator&lt;PersonName&gt;
     */
    @Override
    public final Comparator<PersonName> getNameComparator() {
        Locale lc = Locale.getDefault();
        return inst.settings().getNameOrder(lc);
    }

    /**
     * Checks whether the primary setting is enabled.
     *
     * @return boolean
     */
    @Override
    public final boolean isPrimaryEnabled() {
        return inst.courseSettings().primarySettings().isEnabled();
    }

    /**
     * Checks whether the secondary setting is enabled.
     *
     * @return boolean
     */
    @Override
    public boolean isSecondaryEnabled() {
        return inst.courseSettings().secondarySettings().isEnabled();
    }
}
