/*
 * Holds, without change, the base URL, runtime environment and entry point used for a launch;
 * resolve builds a new context whose URL is the path resolved against the base URL.
 */
package com.lorlator.content.launch;

import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.net.UrlUtils;

import java.io.Serializable;

public final class LaunchContext implements Serializable {
    private static final long serialVersionUID = 1629533095415741953L;
    public final String baseUrl;
    public final RunTimeEnvironment environment;
    public final String entryPoint;

    public LaunchContext(final String baseUrl, final RunTimeEnvironment environment, final String entryPoint) {
        this.baseUrl = baseUrl;
        this.environment = environment;
        this.entryPoint = entryPoint;
    }

    public final LaunchContext resolve(final String path) {
        return new LaunchContext(UrlUtils.resolve(path, this.baseUrl), this.environment, this.entryPoint);
    }
}
