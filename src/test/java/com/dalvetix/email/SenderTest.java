package com.dalvetix.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Each job against GreenMail on the SMTP default port, with the shipped accounts as its users.
 */
public class SenderTest {

	private static GreenMail greenMail;

	@BeforeAll
	static void startServer() {
		greenMail = start("127.0.0.1");
	}

	@AfterAll
	static void stopServer() {
		greenMail.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		greenMail.purgeEmailFromAllMailboxes();
	}

	private static GreenMail start(String host) {
		GreenMail server = new GreenMail(new ServerSetup(25, host, ServerSetup.PROTOCOL_SMTP));
		server.start();
		setPasswords(server, null);
		return server;
	}

	/** Gives every shipped account its own password, or the one given instead. */
	private static void setPasswords(GreenMail server, String instead) {
		for (String line : EmailConfig.getList()) {
			String[] arr = line.split(",");
			server.setUser(arr[0].trim(), arr[0].trim(), instead == null ? arr[1].trim() : instead);
		}
	}

	private static MimeMultipart parts() throws Exception {
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		return (MimeMultipart) received[0].getContent();
	}

	private static MailBody body(String content) {
		MailBody body = new MailBody();
		body.setToEmail("user@mail.example");
		body.setFrom("测试");
		body.setSubject("test");
		body.setContent(content);
		return body;
	}

	@Test
	void mainSendsTestMailAndPrintsSendOk() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Sender.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("send ok"));
		assertEquals("test mail", parts().getBodyPart(0).getContent());
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("site.example", m.getSubject());
		assertEquals("user@mail.example", m.getAllRecipients()[0].toString());
		assertEquals("示例发件人", ((InternetAddress) m.getFrom()[0]).getPersonal());
	}

	@Test
	void sendEmailAttachesEachFileUnderItsBaseName(@TempDir Path dir) throws Exception {
		MailBody body = body("<b>hi</b>");
		body.setAffixFiles(new String[] { Files.writeString(dir.resolve("a.txt"), "first").toString(),
				Files.writeString(dir.resolve("b.bin"), "second").toString() });
		Sender.sendEmail(body);
		MimeMultipart parts = parts();
		assertEquals(3, parts.getCount());
		assertEquals("<b>hi</b>", parts.getBodyPart(0).getContent());
		String[][] files = { { "a.txt", "first" }, { "b.bin", "second" } };
		for (int i = 0; i < files.length; i++) {
			BodyPart part = parts.getBodyPart(i + 1);
			assertEquals(files[i][0], part.getFileName());
			assertEquals(files[i][1], new String(part.getInputStream().readAllBytes()));
		}

		greenMail.purgeEmailFromAllMailboxes();
		Sender.sendEmail(body("alone"));
		assertEquals(1, parts().getCount());
	}

	@Test
	void eachSendAuthenticatesAsARandomAccountAndARefusalReachesTheCaller() throws Exception {
		for (int i = 0; i < 12; i++) {
			Sender.sendEmail(body("rotate"));
		}
		Set<String> accounts = new HashSet<>();
		for (String line : EmailConfig.getList()) {
			accounts.add(line.split(",")[0].trim());
		}
		Set<String> used = new HashSet<>();
		for (MimeMessage m : greenMail.getReceivedMessages()) {
			used.add(((InternetAddress) m.getFrom()[0]).getAddress());
		}
		assertTrue(accounts.containsAll(used));
		assertTrue(used.size() > 1, "12 sends all went out as " + used);

		setPasswords(greenMail, "changed");
		try {
			assertThrows(AuthenticationFailedException.class, () -> Sender.sendEmail(body("refused")));
		} finally {
			setPasswords(greenMail, null);
		}
	}

	@Test
	void accountsLoadFromAFolderWithASpaceInItsPath(@TempDir Path tmp) throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("back end"));
		Files.write(dir.resolve("email-accounts.txt"), EmailConfig.getList());
		Files.writeString(dir.resolve("email-config.properties"), "mail.smtp.host=localhost");
		URL[] urls = { dir.toUri().toURL(), EmailConfig.class.getProtectionDomain().getCodeSource().getLocation(),
				FileUtils.class.getProtectionDomain().getCodeSource().getLocation() };
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> config = Class.forName(EmailConfig.class.getName(), true, loader);
			assertEquals(EmailConfig.getList(), config.getMethod("getList").invoke(null));
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	@Test
	void oneConnectionSendsSeveralMails() throws Exception {
		new MailManager().close();
		MailManager manager = new MailManager();
		assertTrue(manager.connect(new Auth()));
		manager.sendMail(body("one"));
		manager.sendMail(body("two"));
		manager.close();
		assertEquals(2, greenMail.getReceivedMessages().length);
	}

	@Test
	void sendGoesToTheHostSetAtRunTime() throws Exception {
		String host = EmailConfig.getValue("mail.smtp.host");
		GreenMail second = start("127.0.0.2");
		try {
			EmailConfig.updateProperties("mail.smtp.host", "127.0.0.2");
			Sender.sendEmail(body("moved"));
			assertEquals(1, second.getReceivedMessages().length);
			assertEquals(0, greenMail.getReceivedMessages().length);

			EmailConfig.updateProperties("mail.smtp.host", "127.0.0.3");
			assertThrows(MessagingException.class, () -> Sender.sendEmail(body("nowhere")));
		} finally {
			EmailConfig.updateProperties("mail.smtp.host", host);
			second.stop();
		}
	}
}
