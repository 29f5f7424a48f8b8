/*
 * An exception that carries an ErrorType and, optionally, the server's ErrorResponse. Constructors
 * that take no ErrorType leave it as ERROR_TYPE_RESPONSE_ERROR. The ErrorResponse can be replaced
 * later through setErrorResponse.
 */
package com.qihoo.dr.exception;

import com.qihoo.dr.pojo.ErrorResponse;

public class ResponseException extends Exception {
	
	public static enum ErrorType{
	    ERROR_TYPE_RESPONSE_ERROR, //会话响应错误
	    ERROR_TYPE_XML_FORMAT_ERROR	//xml解析错误
	}
	private static final long serialVersionUID = 1L;

	/**
	 * Here errorResponse stays null, so handlers of this type get only the ErrorType.
	 */
	public ResponseException(ErrorType error) {
		this.errorType = error;
	}
	
	public ResponseException(ErrorResponse error) {
		this.errorResponse = error;
		this.errorType = ErrorType.ERROR_TYPE_RESPONSE_ERROR;
	}
	/**
	 * A null errorType is stored as given and overrides the field's default.
	 */
	public ResponseException(ErrorResponse error, ErrorType errorType) {
		this.errorResponse = error;
		this.errorType = errorType;
	}
	
	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}
	
	public ErrorType getErrorType() {
		return errorType;
	}

	private ErrorResponse errorResponse;
	private ErrorType errorType = ErrorType.ERROR_TYPE_RESPONSE_ERROR;
	
}
