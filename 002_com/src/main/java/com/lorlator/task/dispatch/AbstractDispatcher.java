package com.lorlator.task.dispatch;

import com.lorlator.task.step.Step;
import com.lorlator.task.error.TransactionException;
import com.lorlator.task.payload.Payload;
import com.lorlator.task.phase.Phase;
import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;

public abstract class AbstractDispatcher implements Executable {

	/**
	 * The steps to be executed by this dispatcher.
	 */
	protected final ArrayList<Step<? extends Phase, ? extends Payload<?>>> steps;

	/**
	 * The transaction context for this transaction
	 */
	protected final TransactionContext context;
	
	/**
	 * Constructs a dispatcher that will have no steps.
	 * @param c the transaction context for this dispatcher's steps
	 */
	public AbstractDispatcher(final TransactionContext c){
		context = c;
		steps = new ArrayList<Step<? extends Phase, ? extends Payload<?>>>();
	}
	
	/**
	 * Constructs a dispatcher that uses the provided list as its list of steps.
	 * @param c the transaction context for this dispatcher's steps
	 * @param list the initial list of steps
	 */
	public AbstractDispatcher(final TransactionContext c, ArrayList<Step<? extends Phase, ? extends Payload<?>>> list){
		context = c;
		steps = list;
	}
	
	/**
	 * @return a reference to this dispatcher's list of steps
	 */
	public final ArrayList<Step<? extends Phase, ? extends Payload<?>>> getSteps(){
		return steps;
	}
	
	/**
	 * Adds the given step to the list of steps managed by this dispatcher.
	 * @param step the step to add
	 * @throws TransactionException if the given step is already in this dispatcher
	 */
	public final void addStep(Step<? extends Phase, ? extends Payload<?>> step) throws TransactionException{
		if(steps.contains(step)){
			throw new TransactionException(errorMessage, step.getPhase().getName());
		}
		steps.add(step);
	}
	
	/**
	 * Removes the given step from this dispatcher's list of steps.
	 * If the step isn't in this dispatcher, this method has no effect. 
	 * @param step the step to remove
	 */
	public final void removeStep(Step<? extends Phase, ? extends Payload<?>> step){
		steps.remove(step);
	}
	
	/**
	 * Starts the steps enqueued in this dispatcher and then dispatches them.
	 * Subclasses may customize dispatch operations for their steps by
	 * implementing the <code>dispatchAll()</code> method.
	 * @throws TransactionException if the steps cannot be started or dispatched
	 */
	@Override
	public void execute() throws TransactionException {
		String lastTag = getLastTag();
		for (Step<? extends Phase, ? extends Payload<?>> s: steps){
			s.start();
			if (lastTag != null){
				break;
			}
		}
		dispatchAll();
	}
	
	public abstract void dispatchAll() throws TransactionException;

	/**
	 * @param exc the thrown exception to be handled
	 */
	@Override
	public abstract void onError(Exception exc);
	
	/**
	 * Last tag; while it is set, execute() starts only the first step.
	 */
	private static String lastTag = null;

	/*
	 * Setter for the LastTag
	 */
	public static void setLastTag(String lastT) {
		lastTag = lastT;
	}

	/*
	 * Getter for the last tag
	 */
	public static String getLastTag() {
		return lastTag;
	}
	
	/*
	 * Error message for exceptions
	 */
	private static final String errorMessage = decode("");

	/*
	 * Restores an obfuscated string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 176;
					break;
				case 1:
					key = 221;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 2;
					break;
				case 4:
					key = 86;
					break;
				case 5:
					key = 211;
					break;
				default:
					key = 227;
					break;
			}
			chars[i] = (char) (chars[i] ^ (6 ^ key));
		}
		return new String(chars).intern();
	}

}
