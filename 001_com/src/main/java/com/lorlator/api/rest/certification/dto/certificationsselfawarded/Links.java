/*
 * Holds one view link for a self-awarded certification; Jackson omits it from JSON when null, and
 * both the class and its builder print only the prefix plus the view.
 */
package com.lorlator.api.rest.certification.dto.certificationsselfawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Links {

	private String view;
	
	private static final String TO_STRING_PREFIX = "";

	@Override
	public String toString() {
		// A null view prints as the text null.
		return TO_STRING_PREFIX + getView() + "";
	}

	public static class LinksBuilder {

		private String view;

		private static final String TO_STRING_PREFIX = "";

		@Override
		public String toString() {
			return TO_STRING_PREFIX + view + "";
		}
	}

}
