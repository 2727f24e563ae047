package com.lorlator.net;

/**
 * The body of a response or message: its content type (with charset, where the body is text) and
 * the bytes it writes to a stream the caller closes.
 */
public abstract class JsonResponse extends Content {
}
