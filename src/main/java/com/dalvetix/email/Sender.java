package com.dalvetix.email;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

public class Sender {

	/**
	 * 发带附件的邮件
	 * 
	 * @param mailBody
	 *            信息体
	 * @throws MessagingException
	 */
	public static void sendEmail(MailBody mailBody) throws MessagingException,
			UnsupportedEncodingException {
		// Every call opens its own connection with a randomly chosen account and closes it
		// afterwards.
		MailManager manager = new MailManager();
		Auth auth = new Auth();
		try {
			boolean isConnect = manager.connect(auth);
			// A failed connection is only printed; the caller gets no exception.
			if (isConnect) {
				manager.sendMail(mailBody);
			} else {
				System.out.println("连接失败！");
			}
		}catch (MessagingException e) {
			System.out.println("MessagingException  Sender.sendEmail() email=" + auth.getEmail());
			throw e;
		}catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException  Sender.sendEmail() email=" + auth.getEmail());
			throw e;
		} finally {
			// A close failure thrown here replaces any exception already propagating from
			// the try block.
			manager.close();
		}
	}

	public static void main(String[] args) {
		MailBody m = new MailBody();
		m.setToEmail("user@mail.example");
		m.setContent("test mail");
		m.setSubject("site.example");
		m.setFrom("示例发件人");
		
		try {
			Sender.sendEmail(m);
			System.out.println("send ok");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		
	}
}
