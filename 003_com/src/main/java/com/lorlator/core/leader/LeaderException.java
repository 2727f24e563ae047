/*
 * An unchecked exception, with no message, that replaceState throws once the manager is stopped.
 */
package com.lorlator.core.leader;

class LeaderException extends RuntimeException {

}
