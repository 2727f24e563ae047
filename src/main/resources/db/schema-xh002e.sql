-- h002e: the e-signature settings of organizations (AccessibleIdCollector): one status column a setting
-- (ESignatureConfig.getColumnName), holding a SignatureStatus code.
CREATE TABLE IF NOT EXISTS organization_esignature (
	org_id VARCHAR(90) NOT NULL PRIMARY KEY,
	esig_catalog_editor VARCHAR(20),
	esig_catalog_editor_transcript VARCHAR(20),
	esig_certification_award_delete VARCHAR(20),
	esig_certification_update_delete VARCHAR(20),
	esig_course_csv_loader VARCHAR(20),
	esig_course_finish VARCHAR(20),
	esig_course_launch VARCHAR(20),
	esig_course_mark_as_completed VARCHAR(20),
	esig_equivalency VARCHAR(20),
	esig_exam_launch VARCHAR(20),
	esig_external_training_record VARCHAR(20),
	esig_manual_grading_of_answer VARCHAR(20),
	esig_program_csv_loader VARCHAR(20),
	esig_question_importer VARCHAR(20),
	esig_question_status_change VARCHAR(20),
	esig_structured_course_importer VARCHAR(20),
	esig_transcript_attendance_details VARCHAR(20),
	esig_transcript_modification VARCHAR(20),
	esig_transcript_wizard VARCHAR(20),
	esig_withdraw_course VARCHAR(20)
);
