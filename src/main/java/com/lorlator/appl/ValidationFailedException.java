package com.lorlator.appl;

import com.lorlator.util.ErrorMessage;
import com.lorlator.util.LocalizedMessage;

/**
 * What a request asks breaks a rule of the data it changes: the message of the rule broken.
 */
public class ValidationFailedException extends MessageException {

	/**
	 * Only the message's key is kept; every such failure is of type PRECONDITION.
	 */
	public ValidationFailedException(ErrorMessage message) {
		super(ErrorType.PRECONDITION, new LocalizedMessage(message.getMessageKey()));
	}
}
