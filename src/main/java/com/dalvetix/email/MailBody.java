package com.dalvetix.email;

/**
 * 邮件信息体：发件人显示名、收件人、主题、HTML内容和附件文件路径
 */
public class MailBody {
	private String from;
	private String toEmail;
	private String subject;
	private String content;
	private String[] affixFiles;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getAffixFiles() {
		return affixFiles;
	}

	public void setAffixFiles(String[] affixFiles) {
		this.affixFiles = affixFiles;
	}
}
