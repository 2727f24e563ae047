package com.lorlator.appl.transcript;

/**
 * A transcript or enrollment item that has an id, by which its progress entries and hierarchy
 * nodes are looked up.
 */
public interface Identifiable {

	String getId();
}
