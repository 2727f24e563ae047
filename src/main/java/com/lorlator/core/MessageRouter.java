package com.lorlator.core;

/**
 * Routes the messages of the permission manager; an {@link AccessRecord} keeps the router it was
 * created for as its owner.
 */
public class MessageRouter {
}
