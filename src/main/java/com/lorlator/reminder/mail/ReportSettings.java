package com.lorlator.reminder.mail;

/**
 * The report settings a notification entry carries (WorkflowSettings.set/getReportSettings); its
 * one user only stores and returns it.
 */
public class ReportSettings {
}
