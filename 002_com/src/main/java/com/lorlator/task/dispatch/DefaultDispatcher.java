/*
 * Completes the inherited dispatcher by delegating to a StepRunner built from the same transaction
 * context: execute() starts the steps, then dispatchAll() hands the shared step list to the
 * runner, and onError() forwards exceptions to it.
 */
package com.lorlator.task.dispatch;

import com.lorlator.task.step.Step;
import com.lorlator.task.error.TransactionException;
import com.lorlator.task.payload.Payload;
import com.lorlator.task.phase.Phase;
import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;

public class DefaultDispatcher extends AbstractDispatcher {

	private final StepRunner runner;
	
	public DefaultDispatcher(TransactionContext c) throws TransactionException{
		super(c);
		runner = new StepRunner(c);
	}
	
	public DefaultDispatcher(TransactionContext c,
			ArrayList<Step<? extends Phase, ? extends Payload<?>>> list) throws TransactionException {
		super(c, list);
		runner = new StepRunner(c);
	}

	@Override
	public void onError(Exception exc) {
		runner.handleError(exc);
	}

	@Override
	public void dispatchAll() throws TransactionException {
		// Passes the live inherited list, so steps added or removed via addStep or removeStep are
		// what the runner sees.
		runner.runSteps(steps);
	}

}
