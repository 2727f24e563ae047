package com.lorlator.S.context;

/**
 * The options a portal API call is made with; handed to its {@link PortalApiContext}.
 */
public class ApiOptions {
}
