// Stands in for the wiki server's SOAP API (com.atlassian.confluence.rpc), which no registry serves:
// only what the wiki administration code calls.
package com.atlassian.confluence.rpc.soap.beans;

/**
 * A wiki space as the SOAP API passes it.
 */
public class RemoteSpace {
}
