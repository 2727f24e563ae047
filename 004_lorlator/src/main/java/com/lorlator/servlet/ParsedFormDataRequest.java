/*
 * Turns an HTTP request into an immutable view of its form parameters and uploaded files, built
 * through parse. Multipart bodies go through commons-fileupload, which gives each field's values
 * in arrival order and collects file items by field name. Other requests take the container's
 * parameter map, re-decode each key and value from ISO-8859-1 bytes as UTF-8, and carry no files.
 * getSerializedParameters flattens the parameter map to text, and getBodyReader hands out the raw
 * body only when no file was collected.
 */
package com.lorlator.servlet;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ParsedFormDataRequest {
  public final HttpServletRequest request;
  /**
   * Each key maps to its values in request order; for an uploaded file the value is the
   * client-supplied file name, not the content.
   */
  public final ImmutableMap<String, String[]> parameterMap;
  /**
   * Holds only items that are not form fields, grouped by field name, and is empty for
   * non-multipart requests.
   */
  final ImmutableMap<String, Collection<FileItem>> fileMap;

  public ParsedFormDataRequest(HttpServletRequest request,
      ImmutableMap<String, String[]> parameterMap,
      ImmutableMap<String, Collection<FileItem>> fileMap) {
    this.request = request;
    this.parameterMap = parameterMap;
    this.fileMap = fileMap;
  }

  private static ParsedFormDataRequest parseMultipart(FileItemFactory factory,
      HttpServletRequest request) {
    ImmutableListMultimap.Builder<String, String> scalarParamsBuilder =
        ImmutableListMultimap.builder();
    ImmutableListMultimap.Builder<String, FileItem> fileMapBuilder =
        ImmutableListMultimap.builder();
    ServletFileUpload parser = new ServletFileUpload(factory);
    List<FileItem> items;
    String str;
    try {
      // parseRequest returns a raw List, so the double cast is needed to get a typed
      // List<FileItem>; parsing reads the request body.
      items = (List<FileItem>) (List<?>) parser.parseRequest(request);
      for (FileItem item : items) {
        str = item.getFieldName();
        // Form fields contribute their text decoded as UTF-8 and file fields their file name, so a
        // file field still shows up as a scalar parameter.
        scalarParamsBuilder.put(str,
            item.isFormField() ?
            item.getString(StandardCharsets.UTF_8.name()) : item.getName());

        // Any item with File content is part of the file map.
        if (!item.isFormField()) {
          fileMapBuilder.put(item.getFieldName(), item);
        }
      }
    } catch (FileUploadException e) {
      // Parse and encoding failures are rethrown unchecked, so no partial result is ever returned.
      throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    ImmutableMap.Builder<String, String[]> parameterMapBuilder =
        ImmutableMap.builder();
    // Grouping through asMap gives each field name once, which keeps ImmutableMap.Builder from
    // rejecting duplicate keys; two "tag" inputs become one two-element array.
    for (Map.Entry<String, Collection<String>> entry :
        scalarParamsBuilder.build().asMap().entrySet()) {
      parameterMapBuilder.put(entry.getKey(),
          entry.getValue().toArray(new String[0]));
    }

    return new ParsedFormDataRequest(request, parameterMapBuilder.build(),
        fileMapBuilder.build().asMap());
  }

  static ParsedFormDataRequest parse(FileItemFactory factory,
      HttpServletRequest request) {
    if (ServletFileUpload.isMultipartContent(request)) {
      return parseMultipart(factory, request);
    } else {
      // Non-multipart requests rely on the container's own parameter parsing and always get an
      // empty file map.
      return new ParsedFormDataRequest(request,
          transcode(request.getParameterMap()), ImmutableMap.<String,
          Collection<FileItem>>of());
    }
  }

  /**
   * Assumes the container decoded the parameters as ISO-8859-1: getting those bytes back and
   * decoding them as UTF-8 restores the text, so the bytes C3 A9 first read as "Ã©" come back as
   * "é".
   */
  private static ImmutableMap<String, String[]> transcode(Map<?, ?> map) {
    ImmutableMap.Builder<String, String[]> b = ImmutableMap.builder();
    for(Map.Entry<?, ?> e : map.entrySet()) {
      b.put(
          new String(((String) e.getKey()).getBytes(StandardCharsets.ISO_8859_1),
              StandardCharsets.UTF_8),
          transcode((String[]) e.getValue()));
    }
    return b.build();
  }

  private static String[] transcode(String[] arr) {
    String[] out = new String[arr.length];
    for (int i = 0; i < arr.length; i++) {
      out[i] = new String(arr[i].getBytes(StandardCharsets.ISO_8859_1),
                          StandardCharsets.UTF_8);
    }
    return out;
  }

  /**
   * Decoded once at class load; String.format later fills it with the key and then the joined
   * values.
   */
  private static final String pairFormat = decode("".toCharArray());

  // The format string is stored encoded; each char is XORed with a rotating key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 45;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 239;
          break;
        case 4:
          key = 235;
          break;
        case 5:
          key = 241;
          break;
        default:
          key = 34;
          break;
      }
      // Each char is XORed with 38 combined with the key for its position, so running the result
      // through decode again gives back the input.
      chars[i] = (char) (chars[i] ^ (38 ^ key));
    }
    return new String(chars).intern();
  }

  public String getSerializedParameters() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
      // Entries with a null array are skipped, and the values are joined with ';', so ["1","2"]
      // becomes "1;2".
      if (entry.getValue() != null) {
        sb.append(String.format(pairFormat, entry.getKey(),
            Joiner.on(';').join(entry.getValue())));
      }
    }
    return sb.toString();
  }

  public Reader getBodyReader() {
    try {
      // If a file is present in the request, we cannot allow reading the body.
      return fileMap == null || fileMap.isEmpty() ? request.getReader() : null;
    } catch (IOException e) {
      // An IOException also yields null, so callers must handle a null reader in both cases.
      return null;
    }
  }
}
