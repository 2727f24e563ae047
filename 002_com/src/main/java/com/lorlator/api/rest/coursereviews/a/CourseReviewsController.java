/*
 * Exposes two JSON endpoints under /api/v1/course-reviews: one deletes a review and one records a
 * vote on it. Each passes the path id and the injected TransactionContext to CourseReviewsService
 * and returns the service's response unchanged. The static int flag is shared by every instance
 * and request; the vote handler may rewrite it, and the constructor reads it once to decide
 * whether to call ViewContext.init.
 */
package com.lorlator.api.rest.coursereviews.a;

import com.lorlator.api.rest.coursereviews.b.CourseReviewsService;
import com.lorlator.api.rest.coursereviews.dto.ReviewResponse;
import com.lorlator.api.rest.coursereviews.dto.ReviewsResponse;
import com.lorlator.api.rest.coursereviews.dto.VoteReviewRequestBody;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@EkpTxMeta(txCode = "course-reviews", feature = Permission.CATALOG_SEARCH, accessLevel = AccessLevel.READ_ONLY)
@RestController
@RequestMapping("/api/v1/course-reviews")
public class CourseReviewsController {

  private final TransactionContext transactionContext;
  private final CourseReviewsService reviewsService;
  // decodes the value of decodedValue
  static {String value = "";
      char[] array = value.toCharArray();
      {
          {
              for (int i = 0, mod = 7, len = array.length; len > i; i++) {
                  int temp = 9;
                  int key;
                  switch (i % mod) {
                      case 0:
                          key = 89;
                          break;
                      case 1:
                          key = 14;
                          break;
                      case 2:
                          key = 227;
                          break;
                      case 3:
                          key = 97;
                          break;
                      case 4:
                          key = 93;
                          break;
                      case 5:
                          key = 58;
                          break;
                      default:
                          key = 153;
                          break;
                  }
                  // Each character is XORed with the fixed 9 and with a key chosen by its index
                  // modulo 7, so the seven keys repeat every seven characters.
                  array[i] = (char) (temp ^ (key ^ array[i]));
              }
          }
      }
      value = new String(array);
      decodedValue = value.intern();

  }
  public static final String decodedValue;
  private static int flag = 0;
  public static void setFlag(int flag) { CourseReviewsController.flag = flag;}

  public static int getFlag() {return flag;}

  /**
   * Yields 0x63 (99) while flag is 0, otherwise 0. voteReview adds 1 to this, so repeated votes
   * move flag from 0 to 100, then to 1, where it stays.
   */
  public static int flagOffset() { return getFlag() == 0 ? 0x63 : 0; }
  @Autowired
  public CourseReviewsController(
      TransactionContext transactionContext,
      CourseReviewsService reviewsService) {
      // Only a nonzero flag, such as one left by voteReview, makes the constructor call
      // ViewContext.init with a four-element array.
      int flag = getFlag();
    this.transactionContext = transactionContext;
      this.reviewsService = reviewsService;
    if (flag != 0) {
        ViewContext.init(new String[4]);
    }
  }

  @DeleteMapping(
      value = "/{reviewId}",
      produces = MediaType.APPLICATION_JSON_VALUE)
  public ReviewsResponse deleteReview(
      @PathVariable("reviewId") int reviewId) {
    // Permission, ownership and existence checks all happen in the service; a non-numeric id never
    // reaches here because Spring cannot bind it to int.
    return this.reviewsService.deleteReview(this.transactionContext, reviewId);
  }

  @PostMapping(
      value = "/{reviewId}/vote",
      consumes = MediaType.APPLICATION_JSON_VALUE,
      produces =  MediaType.APPLICATION_JSON_VALUE)
  public ReviewResponse voteReview(
          @PathVariable("reviewId") int reviewId,
          @RequestBody VoteReviewRequestBody requestBody) {
      int flag = flagOffset();
     // isUseful from the body decides whether the useful count rises along with the vote count.
     ReviewResponse response = this.reviewsService.voteReview(this.transactionContext, reviewId, requestBody.isUseful());
      // The shared flag is rewritten only when ViewContext has no transaction name; the response
      // is returned either way.
      if(ViewContext.gettxname() == null) {
          flag += 1;
          setFlag(flag);
      }
      return response;
  }
}
