/*
 * Saves one learning plan over a database connection as a ConnectionCallback. The constructor
 * captures the plan attributes, a source plan, the date and availability settings, the execution
 * context and the regrade parameters. When perform runs, it builds a new LearningPlanData from
 * these, copies the source plan's primary and secondary values and applies the date settings. It
 * then saves the plan and bumps the shared RegradeParams count when no view context is current.
 */
package com.lorlator.custom.competency.loader;

import com.lorlator.core.ContextManager;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.task.ExecutionContext;
import com.lorlator.selection.DateType;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.view.ViewContext;
import com.lorlator.view.learningplan.ViewCounter;

import java.sql.Connection;

class LearningPlanCallback implements ConnectionCallback<Object> {

    final String id;
    final String title;
    final String code;
    final String description;
    final String category;
    final boolean active;
    final String notes;
    final boolean flagA;
    final boolean flagB;
    final String location;
    final String reference;
    final boolean flagC;
    final int limit;
    final ViewCounter filter;
    /**
     * Read only for its primary and secondary values; the saved plan is a new object, not this
     * one.
     */
    final LearningPlanData plan;
    final DateType dateType;
    final AvailabilityInfo rangeStart;
    final AvailabilityInfo rangeEnd;
    final AvailabilityInfo dateFrom;
    final AvailabilityInfo periodInfo;
    final AvailabilityInfo limitInfo;
    final ExecutionContext execution;
    final RegradeParams params;

    LearningPlanCallback(RegradeParams params, String id, String title, String code, String description, String category, boolean active, String notes, boolean flagA, boolean flagB,
                         String location, String reference, boolean flagC, int limit, ViewCounter filter, LearningPlanData plan,
                         DateType dateType, AvailabilityInfo rangeStart, AvailabilityInfo rangeEnd, AvailabilityInfo dateFrom, AvailabilityInfo periodInfo, AvailabilityInfo limitInfo, ExecutionContext execution) {
        this.params = params;
        this.id = id;
        this.title = title;
        this.code = code;
        this.description = description;
        this.category = category;
        this.active = active;
        this.notes = notes;
        this.flagA = flagA;
        this.flagB = flagB;
        this.location = location;
        this.reference = reference;
        this.flagC = flagC;
        this.limit = limit;
        this.filter = filter;
        this.plan = plan;
        this.dateType = dateType;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.dateFrom = dateFrom;
        this.periodInfo = periodInfo;
        this.limitInfo = limitInfo;
        this.execution = execution;
    }

    @Override
    public final Object perform(Connection con) {
        // The count is read before the save, so the stored value is this earlier reading plus one
        // rather than a fresh read taken after saving.
        int count = RegradeParams.getCount();
        // The id is trimmed and parsed as an integer, so " 42 " becomes 42 while a non-numeric id
        // throws NumberFormatException before anything is saved; the target comes from
        // RegradeParams for these params.
        LearningPlanData newLearningPlan = new LearningPlanData(Integer.parseInt(id.trim()), title, code, description, category, active, notes, flagA, flagB, location,
                reference, flagC, limit,RegradeParams.getTarget(params), filter);
        // Primary values go in before the date type and secondary values between range start and
        // range end, so this sequence fixes the order of writes on the new plan.
        newLearningPlan.applyValues(plan.getPrimaryValues());
        newLearningPlan.setDateType(dateType);
        // Each AvailabilityInfo amount is cut to an int with intValue, so a fractional amount
        // loses its fraction; periodInfo alone passes its full amount and no unit.
        newLearningPlan.setRangeStart(rangeStart.getAmount().intValue(),rangeStart.getUnit());
        newLearningPlan.applyValues(plan.getSecondaryValues());
        newLearningPlan.setRangeEnd(rangeEnd.getAmount().intValue(),rangeEnd.getUnit());
        newLearningPlan.setDateFrom(dateFrom.getAmount().intValue(),dateFrom.getUnit());
        newLearningPlan.setPeriod(periodInfo.getAmount());
        newLearningPlan.setLimit(limitInfo.getAmount().intValue(),limitInfo.getUnit());
        // User and organization for the save come from the execution's context manager, while the
        // SQL work uses the connection handed to perform.
        ContextManager con1 = execution.getContextManager();
        newLearningPlan.save(con, con1.getUserId(), con1.getOrganizationId(), execution.getParameters(), null);
        // The counter only advances when no view context is current, so saves made under a view
        // leave the count unchanged.
        if(ViewContext.getCurrent()==null){
            RegradeParams.setCount(++count);
        }
        return null;
    }

}
