package com.fenbeto.taxioncall.communication.entity;

/**
 * The outcome of a token check. A failure with an error text is reported to the client with that
 * text; one without is reported as a token error.
 */
public class VerifyResult {

	private boolean success;
	private String error;

	public VerifyResult() {
	}

	public VerifyResult(boolean success, String error) {
		this.success = success;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
