package com.dalvetix.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {

	private String authEmail = null;
	private String authPassword = null;

	public MailAuthenticator(String authEmail, String authPassword) {
		this.authEmail = authEmail;
		this.authPassword = authPassword;
	}

	/**
	 * The mail session calls this when the server asks for credentials; it always answers with the
	 * pair given at construction.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.authEmail, this.authPassword);
	}
}
