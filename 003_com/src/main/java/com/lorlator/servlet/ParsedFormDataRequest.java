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
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p>Stores the result of processing and parsing an HttpServletRequest.</p>
 *
 * <p>Wraps an HttpServletRequest as well as the parameters normally accessed
 * by calling HttpServletRequest.getParameterMap(). If the request is
 * a multipart request (contains uploaded files), the parameters map contains
 * the text parameters and the file parameters are saved in another map</p>
 */
public class ParsedFormDataRequest {
  public final HttpServletRequest request;
  public final ImmutableMap<String, String[]> parameterMap;
  final ImmutableMap<String, Collection<FileItem>> fileMap;

  public ParsedFormDataRequest(
      HttpServletRequest request,
      ImmutableMap<String, String[]> parameterMap,
      ImmutableMap<String, Collection<FileItem>> fileMap) {
    this.request = request;
    this.parameterMap = parameterMap;
    this.fileMap = fileMap;
  }

  /**
   * Parse a multipart encoded HttpServletRequest
   * (request may contain uploaded files).
   *
   * @throws RuntimeException if the request cannot be parsed for some reason.
   */
  private static ParsedFormDataRequest parseMultipart(FileItemFactory factory, HttpServletRequest request) {
    try {
      ImmutableListMultimap.Builder<String, Object> parameterMapBuilder = ImmutableListMultimap.builder();
      ImmutableListMultimap.Builder<String, FileItem> fileMapBuilder = ImmutableListMultimap.builder();
      ServletFileUpload fileUpload = new ServletFileUpload(factory);
      List<FileItem> items = fileUpload.parseRequest(request);
      for (FileItem item : items) {
        String key = item.getFieldName();
        Object param = item.isFormField()
            ? item.getString(StandardCharsets.UTF_8.name()) : item.getName();
        parameterMapBuilder.put(key, param);
        if (!item.isFormField()) {
          fileMapBuilder.put(item.getFieldName(), item);
        }
      }

      ImmutableMap.Builder<String, String[]> parameterMapResult = ImmutableMap.builder();
      Set<Map.Entry<String, Collection<Object>>> temp = parameterMapBuilder.build().asMap().entrySet();
      for (Map.Entry<String, Collection<Object>> entry : temp) {
        parameterMapResult.put(entry.getKey(), entry.getValue().toArray(new String[0]));
      }

      return new ParsedFormDataRequest(request, parameterMapResult.build(), fileMapBuilder.build().asMap());
    } catch (FileUploadException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Parse an HttpServletRequest, either multipart or standard form encoded.
   *
   * @throws RuntimeException if a multipart request cannot be parsed for some reason.
   */
  static ParsedFormDataRequest parse(FileItemFactory factory, HttpServletRequest request) {
    if (ServletFileUpload.isMultipartContent(request)) {
      return parseMultipart(factory, request);
    }

    return new ParsedFormDataRequest(request, transcode(request.getParameterMap()), ImmutableMap.<String, Collection<FileItem>>of());
  }

  // Re-decodes keys and values that were read as ISO-8859-1 as UTF-8.
  private static ImmutableMap<String, String[]> transcode(Map<?,?> source) {
    ImmutableMap.Builder<String, String[]> target = ImmutableMap.builder();
    for (Map.Entry<?,?> e : source.entrySet()) {
      String key = (String)e.getKey();
      String [] values = (String[])e.getValue();
      key = new String(key.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      values = transcode(values);
      target.put(key, values);
    }
    return target.build();
  }

  private static String[] transcode(String[] source) {
    String[] target = new String[source.length];
    for (int i = 0; i<source.length; i++) {
      target[i] = new String(source[i].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
    return target;
  }

  /**
   * @return A string of all HttpServletRequest parameters.
   */
  public String getSerializedParameters() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String[]> e: parameterMap.entrySet()) {
      if (e.getValue() != null) {
        sb.append(String.format(parameterFormat, e.getKey(), Joiner.on(';').join(e.getValue())));
      }
    }
    return sb.toString();
  }

  /**
   * @return  a java.io.Reader object from request if any body was found.
   * If files were uploaded or the reader cannot be obtained, it returns null.
   */
  public Reader getBodyReader() {
    try {
      if (fileMap != null && !fileMap.isEmpty())
        return null;
      return request.getReader();
    } catch (IOException e) {
        return null;
    }
  }

  private static final String parameterFormat = new String("".getBytes(StandardCharsets.UTF_16), StandardCharsets.UTF_16).intern();
}
