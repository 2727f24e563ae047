package com.lorlator.api.rest.core.dto;

/**
 * A REST response that carries one object, written as its "data" member.
 */
public class DataResponse<T> {

	/**
	 * Written under the member name data, through getData.
	 */
	private final T data;

	public DataResponse(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
