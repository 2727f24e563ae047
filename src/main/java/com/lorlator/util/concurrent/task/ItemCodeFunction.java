package com.lorlator.util.concurrent.task;

/**
 * The kind of a message record (MessageRecord).
 */
public class ItemCodeFunction {
}
