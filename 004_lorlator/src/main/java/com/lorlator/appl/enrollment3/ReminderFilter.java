/*
 * Finds students who are due an enrollment reminder for the context's course and gathers one
 * notification per student into a shared map. collect loads each student's dates for the course in
 * one ApprovalDao lookup, tests each student with isDue, and appends the course id and title to
 * that student's notification. The map passed to the constructor is owned by the caller and is
 * added to across calls, so several courses can be recorded for the same student.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.selection.AttributeValue;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReminderFilter implements CourseMatcher {
    final Connection connection;
    final Map records;
    final EnrollmentService owner;
    
    ReminderFilter(EnrollmentService enrollmentService, Connection connection, Map records) {
        this.owner = enrollmentService;
        this.connection = connection;
        this.records = records;
    }
    
    @Override
    public boolean evaluate(EnrollmentContext context, User user, boolean nomult,boolean noprereq, List<String> catalogs, Map<Integer, String> catalogSections, Map<String, Map<String, DynamicAttribute2>> dynamicAttributes, List<AttributeValue> academicYears, List<String> academicLevels, String programId, boolean showDesire){
        // Delegates to the context, passing the user's own catalog sections and program id rather
        // than the parameters of those names.
        return context.matches(user, nomult, noprereq, catalogs, user.getCatalogSections(), dynamicAttributes, academicYears, academicLevels, (String) user.getProgramId().orNull(), showDesire);
    }

    @Override
    public void collect(EnrollmentContext context, Set<String> studentIds) {
        if (studentIds.isEmpty()) {
            return;
        }
        
        String processSession = context.getCourse().getId();
        ApprovalDao processor = new ApprovalDao(connection, owner.manager.getCourseStore());
        // A single lookup covers every student id, keyed by student id, so there is no query per
        // student.
        Map results = processor.findDates(studentIds, processSession);
        
        for (String studentId : studentIds) {
            Map dates = (Map) results.get(studentId);
            
            // A student with no entry in the results gets a null dates map and is therefore
            // treated as due.
            if (isDue(context, studentId, dates)) {
                recordDelivery(records, context, studentId);
            }
        }
    }
    
    private boolean isDue(EnrollmentContext context, String studentId, Map<String, Timestamp> dates) {
        String post = context.getCourse().getId();
        boolean due = false;
        
        // No dates at all means the student is reminded unconditionally.
        if (dates == null) {
            due = true;
        } else {
            boolean approvalRequired = owner.manager.getCourseStore().loadCourse(connection, context.getCourse().getId()).getApprovalSettings().isRequired();
            Timestamp referenceDate = dates.get(post);
            
            // All conditions must hold: the course requires approval, a reference date exists and
            // is not the epoch timestamp, reminder days is positive, and the day difference to now
            // reaches it. With reminder days 3, a difference of 5 is due and a difference of 2 is
            // not.
            if (approvalRequired && referenceDate != null && !referenceDate.equals(new Timestamp(0)) &&
                context.getReminderDays() > 0 && EKPDate.dayDiff(Clock.toDate(referenceDate), Clock.toDate(Clock.now())) >= context.getReminderDays()) {
                due = true;
            }
        }
        
        return due;
    }
    
    /**
     * Creates the notification on a student's first due course and reuses it after that, so each
     * student has one entry listing all their courses.
     */
    private void recordDelivery(Map<String, Notification> records, EnrollmentContext context, String studentId) {
        Notification record = records.get(studentId);
        if (record == null) {
            record = new Notification(studentId);
            records.put(studentId, record);
        }
        record.addCourse(context.getCourse().getId(), context.getCourse().getTitle());
    }
    
    
}
