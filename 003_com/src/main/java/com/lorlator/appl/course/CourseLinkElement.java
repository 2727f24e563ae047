/*
 * Renders a launch link for one enrolled user and one course page. render builds the launch URL
 * from the request's base URL, the launch parameter, the user's id and locale, the course's
 * content type and the preview switch. It then passes that URL to ElementBuilder.buildLink
 * together with an encrypted copy of the launch parameter and a shared label. The label is a
 * static field filled once by the class's static initializer, so every instance shows the same
 * text.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.Enrollment;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.element.ElementBuilder;

import org.apache.ecs.Element;

public class CourseLinkElement implements ElementRenderer {

    private final Enrollment user;
    private final CoursePage course;
    private final boolean previewMode;
    private final String launchParam;
    private final String fragment;
    private final String headerText;
    private final boolean showHeader;
    /**
     * Assigned only by the static block below; because it is static final, it must be set before
     * class initialization completes.
     */
    private static final String linkLabel;

    public CourseLinkElement(Enrollment user, CoursePage course, boolean previewMode,
                             String launchParam, String fragment, String
                                     headerText, boolean showHeader) {
        this.user = user;
        this.course = course;
        this.previewMode = previewMode;
        this.launchParam = launchParam;
        this.fragment = fragment;
        this.headerText = headerText;
        this.showHeader = showHeader;
    }

    @Override
    public Element render(ViewContext requestContext) {
        // Read from the request rather than stored, so the same element builds URLs for whichever
        // context renders it.
        String baseUrl = requestContext.getBaseUrl();

        String launchUrl = ElementBuilder.buildLaunchUrl(baseUrl, this.launchParam, this.user.getId(),
                this.course.getContentType(), this.user.getLocale(), this.previewMode,
                this.course);

        // The URL builder gets the raw launch parameter, while the link gets a copy encrypted by
        // the request context.
        return ElementBuilder.buildLink(requestContext.getContextManager(), requestContext.getBundle(), this.user, launchUrl,
                requestContext.encryptStringParameter(this.launchParam),
                linkLabel, this.fragment,
                this.headerText, this.showHeader, this.course);
    }

    // Decodes the label text when the class loads.
    static {
        // The char array is rewritten in place by the loop below and then interned as the label.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        // The seed is mixed into every character. Because it is nonzero, each pass of the inner
        // loop rewrites exactly one character.
        int seed = 107;
        int state;
        // state selects the next step: 0 rewrites the character at index, and 1 checks whether
        // every character is done.
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int currentSeed = seed;
                char[] source = buffer;
                int position = index;
                while (true) {
                    char[] target = source;
                    int targetPosition = position;
                    int mask = currentSeed;
                    char ch = source[position];
                    int key;
                    // The key is chosen by index modulo 7, so the seven keys repeat every seven
                    // characters.
                    switch (index % 7) {
                        case 0:
                            key = 21;
                            break;
                        case 1:
                            key = 95;
                            break;
                        case 2:
                            key = 75;
                            break;
                        case 3:
                            key = 99;
                            break;
                        case 4:
                            key = 193;
                            break;
                        case 5:
                            key = 195;
                            break;
                        default:
                            key = 58;
                            break;
                    }
                    // Each character becomes ch XOR (seed XOR key) and is written back to the same
                    // position in the array.
                    target[targetPosition] = (char) (ch ^ (mask ^ key));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    currentSeed = seed;
                    source = buffer;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int remaining = limit;
            char[] bufferCopy = buffer;
            int seedCopy = seed;
            limit = remaining;
            // Once index reaches the array length, the rewritten array becomes an interned String
            // stored in linkLabel. Otherwise state goes back to 0 for the next character.
            if (remaining <= index) {
                String text = new String(buffer).intern();
                int limitCopy = limit;
                linkLabel = text;
                break;
            }
            state = 0;
        }
    }
}
