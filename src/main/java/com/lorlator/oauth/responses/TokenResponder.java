/*
 * Answers OAuth 1.0 token requests against the oauth_consumer and oauth_token tables. The factory
 * reads the request's OAuth parameters once, and both responses work from that map. A
 * temporary-token request is checked against the client secret alone and stored with is_access 0.
 * An exchange must match an unused temporary row by token, client and verifier, and is checked
 * with both secrets. The temporary row is then deleted and replaced by an access row with
 * is_access 1. SQL failures become unchecked exceptions.
 */
package com.lorlator.oauth.responses;

import com.google.common.base.Optional;
import com.lorlator.net.HttpStatus;
import com.lorlator.net.NameValuePair;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Answers the OAuth 1.0 token requests of a client (RFC 5849 section 2): a temporary token to
 * be authorized by a user, and the exchange of an authorized temporary token for an access token.
 * Clients are in oauth_consumer, tokens in oauth_token.
 */
public final class TokenResponder {

  private final TransactionContext context;
  /**
   * Built by TokenRequests.oauthParameters, so an OAuth Authorization header wins and form or
   * query oauth_ parameters are used only without one.
   */
  private final Map<String, String> oauth;

  private TokenResponder(TransactionContext context) {
    this.context = context;
    this.oauth = TokenRequests.oauthParameters(context.getRequest());
  }

  public static TokenResponder of(TransactionContext context) {
    return new TokenResponder(context);
  }

  /** Issues a temporary token to a client whose request is signed with its secret. */
  public DefaultHttpResponse initiateResponse() {
    String consumerKey = oauth.get("oauth_consumer_key");
    String callback = oauth.get("oauth_callback");
    // A missing key or callback answers 400 before any database access.
    if (consumerKey == null || callback == null) {
      return TokenRequests.badRequest();
    }
    try {
      Connection connection = context.getConnection();
      // With no token secret the signing key is the encoded client secret followed by "&". An
      // unknown client yields a null secret, which isSigned rejects, giving 401.
      if (!TokenRequests.isSigned(context.getRequest(), oauth, TokenRequests.consumerSecret(connection, consumerKey), null)) {
        return TokenRequests.unauthorized();
      }
      // Each value is 40 hex characters from 20 random bytes.
      String token = TokenRequests.newCode();
      String secret = TokenRequests.newCode();
      // The row stores no user or verifier. tokenResponse accepts it only once its verifier column
      // equals the one the request sends.
      try (PreparedStatement ps = connection.prepareStatement(
          "INSERT INTO oauth_token (token, token_secret, consumer_key, callback, is_access) VALUES (?, ?, ?, ?, 0)")) {
        ps.setString(1, token);
        ps.setString(2, secret);
        ps.setString(3, consumerKey);
        ps.setString(4, callback);
        ps.executeUpdate();
      }
      return answer(new NameValuePair("oauth_token", token), new NameValuePair("oauth_token_secret", secret),
          new NameValuePair("oauth_callback_confirmed", "true"));
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Exchanges a temporary token that a user has authorized (its verifier set) for an access token
   * of that user; the temporary token is used up.
   */
  public DefaultHttpResponse tokenResponse() {
    String consumerKey = oauth.get("oauth_consumer_key");
    String token = oauth.get("oauth_token");
    String verifier = oauth.get("oauth_verifier");
    if (consumerKey == null || token == null || verifier == null) {
      return TokenRequests.badRequest();
    }
    try {
      Connection connection = context.getConnection();
      String tokenSecret = null;
      String userId = null;
      // All four conditions must hold. With no row, tokenSecret stays null and the request is
      // answered 401.
      try (PreparedStatement ps = connection.prepareStatement(
          "SELECT token_secret, user_id FROM oauth_token WHERE token = ? AND consumer_key = ? AND verifier = ? AND is_access = 0")) {
        ps.setString(1, token);
        ps.setString(2, consumerKey);
        ps.setString(3, verifier);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            tokenSecret = rs.getString(1);
            userId = rs.getString(2);
          }
        }
      }
      if (tokenSecret == null
          || !TokenRequests.isSigned(context.getRequest(), oauth, TokenRequests.consumerSecret(connection, consumerKey), tokenSecret)) {
        return TokenRequests.unauthorized();
      }
      String accessToken = TokenRequests.newCode();
      String accessSecret = TokenRequests.newCode();
      // Once deleted, a repeat of the same exchange finds no row in the lookup above and is
      // refused.
      try (PreparedStatement ps = connection.prepareStatement("DELETE FROM oauth_token WHERE token = ?")) {
        ps.setString(1, token);
        ps.executeUpdate();
      }
      // The access row carries the user_id read from the temporary row. Its is_access 1 keeps it
      // out of the exchange lookup.
      try (PreparedStatement ps = connection.prepareStatement(
          "INSERT INTO oauth_token (token, token_secret, consumer_key, user_id, is_access) VALUES (?, ?, ?, ?, 1)")) {
        ps.setString(1, accessToken);
        ps.setString(2, accessSecret);
        ps.setString(3, consumerKey);
        ps.setString(4, userId);
        ps.executeUpdate();
      }
      return answer(new NameValuePair("oauth_token", accessToken), new NameValuePair("oauth_token_secret", accessSecret));
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  private static DefaultHttpResponse answer(NameValuePair... pairs) {
    // The pairs go out URL-encoded as the body of a 200 answer.
    return DefaultHttpResponse.builder(HttpStatus.OK).build(Optional.of(NameValuePair.asUrlEncodedContent(pairs)));
  }
}
