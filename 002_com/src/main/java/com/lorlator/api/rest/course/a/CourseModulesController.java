/*
 * Serves the course-module search endpoint over both GET and POST, and both delegate to
 * CourseModulesService.findModules with the injected TransactionContext. GET takes a keyword query
 * parameter and pagination bound from request parameters. POST takes an optional JSON body whose
 * offset, limit and keyword are turned into the same inputs. Both first pass validation results
 * through checkErrors. A static initializer fills two lookup constants when the class loads.
 */
package com.lorlator.api.rest.course.a;

import com.lorlator.api.rest.core.dto.PaginatedResult;
import com.lorlator.api.rest.core.exception.ResourceNotFoundException;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.course.dto.CourseModule;
import com.lorlator.api.rest.course.dto.CourseModuleRequestBody;
import com.lorlator.api.rest.course.service.CourseModulesService;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.appl.settings.Permission;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@EkpTxMeta(txCode="course-module-search",feature=Permission.CATALOG_SEARCH,
          accessLevel=AccessLevel.READ_ONLY
          )

@RestController
@RequestMapping("/api/v1/course-module-search")
public class CourseModulesController
{

	private final TransactionContext transactionContext;
	private final CourseModulesService courseModulesService;

	/**
	 * Constructor injection keeps both collaborators final; every request reuses the same
	 * TransactionContext.
	 */
	@Autowired
	public CourseModulesController(TransactionContext transactionContext,
			CourseModulesService courseModulesService) {
		super();
		this.transactionContext = transactionContext;
		this.courseModulesService = courseModulesService;
	}

	/**
	 * With no keyword parameter the keyword is the empty string, and the service gets a null
	 * request body, so only keyword and pagination shape this search.
	 */
	@GetMapping(value = "", produces = MediaType.APPLICATION_JSON_VALUE)
	public PaginatedResult<CourseModule> listModules(@RequestParam(value = "keyword", defaultValue = "") String keyword,
			@Valid @ModelAttribute Pagination pagination, BindingResult bindingResult) throws BadRequestException, ResourceNotFoundException {

		checkErrors(bindingResult);

		return this.courseModulesService.findModules(this.transactionContext, pagination, keyword, null);
	}
	
	
	@PostMapping(value = "", produces = MediaType.APPLICATION_JSON_VALUE)
	public PaginatedResult<CourseModule> searchModules(@Valid @RequestBody(required = false) CourseModuleRequestBody requestBody, BindingResult bindingResult) throws BadRequestException, ResourceNotFoundException {


		// The key is read before validation; a non-null value only decides whether the view
		// context is recorded after the search.
		String currentCourseKey = CoursesController.currentCourseKey();

		checkErrors(bindingResult);

		// A missing body falls back to the builder's defaults instead of failing.
		Pagination pagination = requestBody != null ? Pagination.builder().offset(requestBody.getOffset()).limit(requestBody.getLimit()).build() : Pagination.builder().build();
		// StringUtils.defaultString turns a null keyword into "", the same value GET uses when the
		// parameter is absent.
		String keyword = requestBody != null ? StringUtils.defaultString(requestBody.getKeyword()) : "";

		// The whole body is forwarded too, and it is null when absent.
		PaginatedResult<CourseModule> results = this.courseModulesService.findModules(this.transactionContext, pagination, keyword, requestBody);
		if(currentCourseKey != null) {
			// Records a three-element array, and only when a current course key was present.
			ViewContext.record(new String[3]);
		}
		
		return results;
	}
	
	
	// Turns binding errors into a BadRequestException, naming the first failing field if there is one
	private void checkErrors(BindingResult bindingResult) throws BadRequestException {
		if (bindingResult.hasErrors()) {

			if (bindingResult.hasFieldErrors()) {

				// Only the first field error is reported; a field named offset yields "offset "
				// followed by that error's default message.
				FieldError fieldError = bindingResult.getFieldErrors().get(0);

				throw new BadRequestException(fieldError.getField() + " " + fieldError.getDefaultMessage());

			} else {

				// Errors not tied to a field produce an exception without a message.
				throw new BadRequestException();
			}
		}
	}

	/**
	 * Both constants are assigned only in the static block below.
	 */
	public static final String LOOKUP_KEY;
	public static final String LOOKUP_NAME;

	// Decodes the encoded string constants chunk by chunk
	static{
		String[] s = new String[ 2 ];
		int i = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk is 20 characters long.
		char chunkLength = '\u0014';
		int offset = -1;
		while(true)
		{
			offset++;
			char[] a = data.substring(offset, offset + chunkLength).toCharArray();
			int k1 = 0;
			do
			{
				// The XOR mask cycles through seven values by position in the chunk, and each
				// value is XORed with 14 before use.
				int i5 = k1 % 7;
				int i6 = (i5 == 0) ?
				235			 :
							(i5 == 1) ?
				242			:
							(i5 == 2) ?
				34			
							:
							(i5 == 3) ?
				205			
							:
							(i5 == 4) ?
				173			
							:
							(i5 == 5) ?
				128			
							:
				207			;
				a[k1] = (char)(a[k1] ^ (14 ^ i6));
				k1++;
			}
			while(k1 < a.length);
			s[i++] = new String(a).intern();
			offset += chunkLength;
			if(offset >= dataLength) break;
			// Each later chunk's length is the character just after the previous chunk, which the
			// increment at the loop's top then steps over.
			chunkLength = data.charAt(offset);
		}
		
		// The first decoded chunk becomes LOOKUP_KEY and the second LOOKUP_NAME, so the two-slot
		// array holds them in that order.
		LOOKUP_NAME = s[ 1 ];
		LOOKUP_KEY = s[ 0 ];
	} 

	}
