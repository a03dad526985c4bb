package com.dalvetix.email;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailManager {

	/**
	 * Host and props are static, so each new MailManager overwrites the settings shared by every
	 * instance.
	 */
	private static String mailSmtpHost = "";
	private static final String MAIL_SMTP_AUTH = "true";
	private static final String CONTENT_TYPE = "text/html;charset=utf-8";
	private static final String SMTP = "smtp";
	private Session session;
	private Transport transport;
	private Auth auth;// 认证对象

	private static final Properties props = new Properties();

	// 加载邮件配置信息
	public MailManager() {
		mailSmtpHost = EmailConfig.getValue("mail.smtp.host");
		// 指定邮件服务器地址
		props.put("mail.smtp.host", mailSmtpHost);
		// 指定认证方式
		props.put("mail.smtp.auth", MAIL_SMTP_AUTH);
		System.out.println("MailManager.MailManager() init ...");
	}

	/**
	 * 连接到邮件服务器
	 */
	public boolean connect(Auth auth) throws MessagingException {
		// connect must run before sendMail, which uses the session, transport and auth set here.
		this.auth = auth;
		// 认证邮件用户名，密码
		Authenticator authenticator = new MailAuthenticator(auth.getEmail(),
				auth.getPassword());

		// 使用环境属性和认证邮件创建一个session
		session = Session.getInstance(props, authenticator);
		// 获取传输
		transport = session.getTransport(SMTP);

		// 连接到邮件服务器
		transport.connect(mailSmtpHost, auth.getEmail(), auth.getPassword());
		
		// Authentication failures surface as a thrown MessagingException, not as false.
		return transport.isConnected();
	}

	/**
	 * 发送邮件
	 */
	public void sendMail(MailBody mailBody) throws UnsupportedEncodingException,
			MessagingException {
		// javamail中进行增加对数据格式的处理，因此可以如此配置当然xml配置也是可以的。
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();
		// These handlers are registered on the process-wide default command map on every send, so
		// the activation framework can serialise these MIME types.
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
		Message message = getMessage(mailBody);
		// 发送邮件
		transport.sendMessage(message, message.getAllRecipients());
	}

	/**
	 * 关闭连接
	 */
	public void close() throws MessagingException {
		// Skips closing when connect was never called.
		if (null != this.transport) this.transport.close();
	}

	/**
	 * 创建信息
	 */
	private Message getMessage(MailBody mailBody)
			throws UnsupportedEncodingException, MessagingException {
		Message message = new MimeMessage(this.session);

		// The sender address is always the authenticated account; only the display name comes from
		// mailBody, B-encoded as gb2312.
		InternetAddress from = new InternetAddress(this.auth.getEmail(), MimeUtility.encodeText(mailBody.getFrom(),"gb2312","b"));
		// 设置邮件来源
		message.setFrom(from);

		// Single TO recipient; a malformed address throws AddressException.
		Address to = new InternetAddress(mailBody.getToEmail());
		// 设置邮件接收者
		message.setRecipient(Message.RecipientType.TO, to);

		// 设置邮件主题
		message.setSubject(mailBody.getSubject());

		// 设置邮件发送的时间
		message.setSentDate(new Date());

		// 创建信息部分－信息区
		Multipart mainPart = new MimeMultipart();

		// 邮件内容
		BodyPart html = new MimeBodyPart();
		html.setContent(mailBody.getContent(), CONTENT_TYPE);
		mainPart.addBodyPart(html);

		// 检测附件文件是否存在
		if (null != mailBody.getAffixFiles() && mailBody.getAffixFiles().length > 0) {
			// 添加附件
			// A failing attachment is logged and skipped, so the message is still sent without it.
			for (String f : mailBody.getAffixFiles()) {
				try {
					BodyPart bp = getFileAffix(f);
					if(bp!=null){
						mainPart.addBodyPart(bp);
					}
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
		}

		// 将multipart对象放到message中
		message.setContent(mainPart);
		// Updates headers such as Content-Type from the multipart before sending.
		message.saveChanges();

		return message;
	}

	/**
	 * 获得文件作为信息体
	 */
	private BodyPart getFileAffix(String affixFile) throws MessagingException {
		BodyPart bp = new MimeBodyPart();
		FileDataSource fileds = new FileDataSource(affixFile);
		bp.setDataHandler(new DataHandler(fileds));
		// The attachment is named by the file's base name, not its full path.
		bp.setFileName(fileds.getName());
		return bp;
	}

	/**
	 * @return auth
	 */
	public Auth getAuth() {
		return auth;
	}
}
