package com.lorlator.io;

import com.lorlator.net.JsonResponse;
import com.lorlator.remote.Response2;

import java.io.IOException;

/**
 * Creates and fetches responses.
 */
public interface ResponseSource {

    /**
     * Creates a new, empty response.
     * @return A {@link Response2} object.
     */
    public Response2 create();

    /**
     * Fetches the response for a request.
     * @param tokenRequest A {@link Request2} representing the request.
     * @return The resulting {@link JsonResponse}.
     * @throws IOException If the retrieval fails.
     */
    public JsonResponse fetch(Request2 tokenRequest) throws IOException;
}
