package com.lorlator.appl.course;

import com.lorlator.core.ContextManager;
import com.lorlator.logging.Roster;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Enrolls a program's modules as one piece of work: a module outcome that is an error is thrown (an
 * EnrollmentException, which the caller reads); else the learner is told of the result.
 */
class ProgramEnrollmentWork implements ConnectionCallback<EnrollmentOutcome> {

	private final EnrollmentProcessor processor;
	/** The outcome when the program has nothing left to enroll. */
	private final EnrollmentOutcome noModulesOutcome;
	private final CourseModule2 program;
	private final Roster roster;
	private final ContextManager context;
	private final CourseConfig service;

	ProgramEnrollmentWork(EnrollmentProcessor processor, EnrollmentOutcome noModulesOutcome, CourseModule2 program, Roster roster,
			ContextManager context, CourseConfig service) {
		this.processor = processor;
		this.noModulesOutcome = noModulesOutcome;
		this.program = program;
		this.roster = roster;
		this.context = context;
		this.service = service;
	}

	@Override
	public EnrollmentOutcome perform(Connection connection) throws EnrollmentException {
		// Fresh outcome and reference maps on each run, so nothing carries over between runs.
		EnrollmentOutcome outcome = EnrollmentProcessor.accessEnrollModules(processor, connection, program, new HashMap<String, EnrollmentOutcome>(), true,
				new HashMap<String, String>());
		// Still OK-so-far means no module gave an outcome of its own, so the program's preset
		// outcome stands.
		if (outcome == EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
			outcome = noModulesOutcome;
		}
		// Throwing before the log and the notice means an error outcome is neither logged nor
		// sent.
		if (outcome.programChildEnrollmentStatus.isError) {
			throw new EnrollmentException(outcome);
		}
		// The action is logged under the enrollment's transcript id, with the outcome's name.
		roster.logAction(connection, null, EnrollmentProcessor.accessEnrollment(processor).getTranscriptId(), outcome.name());
		EnrollmentProcessor.accessNotifyEnrollmentResult(processor, connection, outcome);
		return outcome;
	}
}
