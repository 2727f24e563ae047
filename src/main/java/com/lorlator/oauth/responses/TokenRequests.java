package com.lorlator.oauth.responses;

import com.google.common.base.Optional;
import com.lorlator.net.HttpStatus;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.ResponseHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

/**
 * The OAuth 1.0 protocol parameters of a token request (RFC 5849): where they are read from, and
 * how its signature is checked.
 */
public final class TokenRequests {

  /** The answer to a token request not sent by POST. */
  public static final DefaultHttpResponse NON_POST_RESPONSE = DefaultHttpResponse
      .builder(HttpStatus.METHOD_NOT_ALLOWED).addHeader(ResponseHeader.allow("POST"))
      .build(Optional.absent());

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Matches name="value" pairs only; a value cannot hold a quote, and an unquoted pair is skipped.
   */
  private static final Pattern HEADER_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

  private TokenRequests() {
  }

  /**
   * Whether the request asks for a temporary token (it names its callback, oauth_callback) or a
   * token exchange (it carries the verifier, oauth_verifier), in the Authorization header or in its
   * parameters; a client request made with an access token carries neither.
   */
  public static boolean isTokenRequest(HttpServletRequest request) {
    Map<String, String> oauth = oauthParameters(request);
    return oauth.containsKey("oauth_callback") || oauth.containsKey("oauth_verifier");
  }

  /**
   * The OAuth parameters of the request: those of an "OAuth" Authorization header, else the
   * oauth_ parameters of the query and form.
   */
  public static Map<String, String> oauthParameters(HttpServletRequest request) {
    Map<String, String> result = new TreeMap<>();
    String header = request.getHeader("Authorization");
    // The scheme name may be in any case but must be followed by a space; a bare "OAuth" is not
    // read as a header.
    if (header != null && header.regionMatches(true, 0, "OAuth ", 0, 6)) {
      Matcher m = HEADER_PARAMETER.matcher(header.substring(6));
      while (m.find()) {
        // realm is left out, as it takes no part in the signature.
        if (!"realm".equals(m.group(1))) {
          // Header values arrive percent-encoded; query and form values come already decoded from
          // the servlet.
          result.put(m.group(1), decode(m.group(2)));
        }
      }
      // A header wins: the query and form oauth_ parameters are then ignored.
      return result;
    }
    for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
      if (e.getKey().startsWith("oauth_") && e.getValue().length > 0) {
        // Only the first value of a repeated parameter is kept.
        result.put(e.getKey(), e.getValue()[0]);
      }
    }
    return result;
  }

  /**
   * Whether the signature of the request is the one the client and token secrets give
   * (HMAC-SHA1 or PLAINTEXT, RFC 5849 section 3.4).
   */
  public static boolean isSigned(HttpServletRequest request, Map<String, String> oauth, String consumerSecret,
      String tokenSecret) {
    String signature = oauth.get("oauth_signature");
    // No signature or an unknown client means not signed, before any work.
    if (signature == null || consumerSecret == null) {
      return false;
    }
    // Each secret is encoded and joined by '&'; with no token secret the key ends in '&', e.g.
    // secret "a b" gives "a%20b&".
    String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
    String expected;
    String method = oauth.get("oauth_signature_method");
    if ("PLAINTEXT".equals(method)) {
      // PLAINTEXT sends the key itself as the signature.
      expected = key;
    } else if ("HMAC-SHA1".equals(method)) {
      try {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(baseString(request, oauth).getBytes(StandardCharsets.UTF_8));
        expected = Base64.getEncoder().encodeToString(digest);
      } catch (GeneralSecurityException e) {
        // A missing algorithm or a bad key counts as not signed rather than as an error.
        return false;
      }
    } else {
      return false;
    }
    // Takes the same time however many leading bytes match.
    return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
        signature.getBytes(StandardCharsets.UTF_8));
  }

  /** The secret of the client registered under the key, or null for an unknown client. */
  public static String consumerSecret(Connection connection, String consumerKey) throws SQLException {
    try (PreparedStatement ps = connection.prepareStatement(
        "SELECT consumer_secret FROM oauth_consumer WHERE consumer_key = ?")) {
      ps.setString(1, consumerKey);
      try (ResultSet rs = ps.executeQuery()) {
        // Only the first matching row is read.
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }

  /** A fresh random code for a token, a secret or a verifier: 20 bytes, hex. */
  public static String newCode() {
    byte[] bytes = new byte[20];
    RANDOM.nextBytes(bytes);
    StringBuilder sb = new StringBuilder(40);
    for (byte b : bytes) {
      // Two hex digits per byte, e.g. 10 gives "0a"; 40 characters in all.
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  /** The signature base string: method, base URI and the sorted request parameters. */
  static String baseString(HttpServletRequest request, Map<String, String> oauth) {
    List<String[]> pairs = new ArrayList<>();
    for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
      // Skips names already in oauth, so an oauth_ parameter sent in the form is not signed twice.
      if (oauth.containsKey(e.getKey()) || "oauth_signature".equals(e.getKey())) {
        continue;
      }
      // Every value of a repeated parameter is signed, though oauthParameters keeps only the
      // first.
      for (String value : e.getValue()) {
        pairs.add(new String[] {encode(e.getKey()), encode(value)});
      }
    }
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      if (!"oauth_signature".equals(e.getKey())) {
        pairs.add(new String[] {encode(e.getKey()), encode(e.getValue())});
      }
    }
    // sorted by encoded name, then by encoded value (RFC 5849 section 3.4.1.3.2)
    pairs.sort(Comparator.<String[], String> comparing(pair -> pair[0]).thenComparing(pair -> pair[1]));
    StringBuilder normalized = new StringBuilder();
    for (String[] pair : pairs) {
      if (normalized.length() > 0) {
        normalized.append('&');
      }
      normalized.append(pair[0]).append('=').append(pair[1]);
    }
    // Scheme and host are lower-cased; the path is kept as sent.
    String scheme = request.getScheme().toLowerCase();
    int port = request.getServerPort();
    boolean defaultPort = port == -1 || ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
    String uri = scheme + "://" + request.getServerName().toLowerCase() + (defaultPort ? "" : ":" + port)
        + request.getRequestURI();
    // Both parts are encoded a second time, so '=' in the parameters appears as %3D and '&' as
    // %26.
    return request.getMethod().toUpperCase() + "&" + encode(uri) + "&" + encode(normalized.toString());
  }

  /** Percent-encoding of RFC 3986, as OAuth signs with it. */
  public static String encode(String value) {
    try {
      // URLEncoder does form encoding (space to +, * kept, ~ to %7E); the replacements give RFC
      // 3986, e.g. "a b*~" becomes "a%20b%2A~".
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this is not expected to be thrown.
      throw new IllegalStateException(e);
    }
  }

  static String decode(String value) {
    try {
      // Form decoding: a '+' also becomes a space.
      return URLDecoder.decode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The answer to a request that is malformed (a parameter missing). */
  public static DefaultHttpResponse badRequest() {
    return DefaultHttpResponse.builder(HttpStatus.BAD_REQUEST).build(Optional.absent());
  }

  /** The answer to a request whose client, token or signature is not accepted. */
  public static DefaultHttpResponse unauthorized() {
    return DefaultHttpResponse.builder(HttpStatus.UNAUTHORIZED).build(Optional.absent());
  }
}
