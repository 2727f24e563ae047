package com.lorlator.core;

/**
 * The parameters of a request a result fetcher loads its hits for.
 */
public class RequestParameters {
}
