/*
 * Stand-in for com.unisound.edu.oraleval.sdk.sep15.SDKError of the oral evaluation (speech scoring)
 * SDK, which no registry serves.
 */
package com.unisound.edu.oraleval.sdk.sep15;

/**
 * An error of an evaluation: its category and the message shown to the user.
 */
public class SDKError {
	/**
	 * Kinds of error.
	 */
	public enum Category {
		NoError, Network, AudioDevice, Unknown_word, Server
	}

	public final Category category;
	public final String httpErrorMessage;

	public SDKError(Category category, String httpErrorMessage) {
		this.category = category;
		this.httpErrorMessage = httpErrorMessage;
	}

	@Override
	public String toString() {
		return category + ": " + httpErrorMessage;
	}
}
