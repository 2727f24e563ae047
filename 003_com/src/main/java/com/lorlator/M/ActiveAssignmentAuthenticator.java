package com.lorlator.M;

import com.google.common.base.Optional;
import com.lorlator.api.Assignment;
import com.lorlator.servlet.HttpAuthenticator;
import com.lorlator.servlet.HttpContext;
import com.lorlator.servlet.HttpException;

/**
 * This authenticator does NOT authenticate the user.  It only looks up the
 * Assignment that belongs to the request.
 */
final class ActiveAssignmentAuthenticator extends HttpAuthenticator {

  /**
   * @return the ID for an arbitrary Assignment found for the request
   *      -- but NOT NECESSARILY the active Assignment for the user.
   */
  @Override public final Optional<String> getArbitraryActiveAssignmentId(
      HttpContext h) throws HttpException {
    Optional<Assignment> oERequest = OAuthHandler.findAssignment(h);
    if (oERequest.isPresent()) {
      return Optional.of(oERequest.get().id);
    } else {
      return Optional.absent();
    }
  }
}
