package com.lorlator.api.rest.course.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The core facts of a user as the REST API shows them: id, names and the address of the user's image.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserCoreInfo {

    private String userId;

    private String firstName;

    private String lastName;

    private String userName;

    private String imageUrl;

    /**
     * The absolute address of the user's image, from the image paths by user id; null where the user has none.
     */
    public static String getImageUrl(String schemeAndAuthority, Map<String, String> imagePaths, String userId) {
        // A missing entry and an empty path both count as no image, so the caller gets null.
        String path = imagePaths.get(userId);
        if (path == null || path.isEmpty()) {
            return null;
        }
        // The stored path is relative; the scheme and authority of the request make it absolute.
        return com.lorlator.api.rest.core.util.UrlBuilder.toAbsoluteUrl(schemeAndAuthority, path);
    }
}
