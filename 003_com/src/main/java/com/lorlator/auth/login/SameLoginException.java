package com.lorlator.auth.login;

public final class SameLoginException extends Exception {

	private static final long serialVersionUID = 6332851711951601982L;

	public SameLoginException(String message) {
		super(message);
	}

	public SameLoginException() {
		super();
	}

}
