package com.lorlator.M;

import com.google.common.base.Optional;
import com.lorlator.net.HttpStatus;
import com.lorlator.net.NameValuePair;
import com.lorlator.oauth.responses.TokenRequests;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.ResponseHeader;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * The OAuth 1.0 steps past the token requests (RFC 5849): a signed in user authorizes a
 * temporary token, and a signed client request made with an access token is verified.
 */
public final class OAuthHandler {

  private OAuthHandler() {
  }

  /**
   * The user authorizes the temporary token named by the oauth_token parameter: the token gets
   * the user and a verifier, and the client learns the verifier at its callback (or in the
   * answer where the callback is "oob").
   */
  public static DefaultHttpResponse authorizeRequest(String userId, Connection connection,
      Map<String, String[]> parameters) {
    String[] tokens = parameters.get("oauth_token");
    // Only the first oauth_token value is used. A request with no signed in user, or with no
    // token, is a bad request.
    if (userId == null || tokens == null || tokens.length == 0) {
      return TokenRequests.badRequest();
    }
    String token = tokens[0];
    try {
      String callback = null;
      // This is a separate flag because a found token may have a null callback, which is answered
      // like "oob".
      boolean found = false;
      // Only a temporary token (is_access = 0) may be authorized; an access token with that value
      // counts as unknown.
      try (PreparedStatement ps = connection.prepareStatement(
          "SELECT callback FROM oauth_token WHERE token = ? AND is_access = 0")) {
        ps.setString(1, token);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            found = true;
            callback = rs.getString(1);
          }
        }
      }
      if (!found) {
        return TokenRequests.unauthorized();
      }
      // Each call makes a fresh verifier, so authorizing the same token again replaces the earlier
      // verifier and user.
      String verifier = TokenRequests.newCode();
      try (PreparedStatement ps = connection.prepareStatement(
          "UPDATE oauth_token SET user_id = ?, verifier = ? WHERE token = ?")) {
        ps.setString(1, userId);
        ps.setString(2, verifier);
        ps.setString(3, token);
        ps.executeUpdate();
      }
      // Without a usable callback, the token and verifier go back as a form-encoded body.
      if (callback == null || "oob".equals(callback)) {
        return DefaultHttpResponse.builder(HttpStatus.OK).build(Optional.of(NameValuePair.asUrlEncodedContent(
            new NameValuePair("oauth_token", token), new NameValuePair("oauth_verifier", verifier))));
      }
      String url = callback + (callback.indexOf('?') < 0 ? "?" : "&") + "oauth_token="
          + TokenRequests.encode(token) + "&oauth_verifier=" + TokenRequests.encode(verifier);
      return DefaultHttpResponse.builder(HttpStatus.FOUND).addHeader(ResponseHeader.location(url))
          .build(Optional.absent());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Verifies a client request made with an access token: it is signed with the client's secret
   * and the token's secret, and the token was issued to that client.
   */
  public static DefaultHttpResponse verifyAuthorize(TransactionContext c) {
    Map<String, String> oauth = TokenRequests.oauthParameters(c.getRequest());
    String consumerKey = oauth.get("oauth_consumer_key");
    String token = oauth.get("oauth_token");
    // Both values are checked before the database is touched.
    if (consumerKey == null || token == null) {
      return TokenRequests.badRequest();
    }
    try {
      Connection connection = c.getConnection();
      String tokenSecret = null;
      // The token must be an access token issued to this consumer key; a token of another client
      // finds no row and is refused.
      try (PreparedStatement ps = connection.prepareStatement(
          "SELECT token_secret FROM oauth_token WHERE token = ? AND consumer_key = ? AND is_access = 1")) {
        ps.setString(1, token);
        ps.setString(2, consumerKey);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            tokenSecret = rs.getString(1);
          }
        }
      }
      // A missing token short-circuits the check, so the consumer secret is only looked up for a
      // known token.
      if (tokenSecret == null || !TokenRequests.isSigned(c.getRequest(), oauth,
          TokenRequests.consumerSecret(connection, consumerKey), tokenSecret)) {
        return TokenRequests.unauthorized();
      }
      return DefaultHttpResponse.builder(HttpStatus.OK).build(Optional.absent());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
