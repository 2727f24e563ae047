package com.lorlator.service;

/**
 * The settings of the requests a stream handler answers: the defaults, none changed.
 */
public class RequestSettings {
}
