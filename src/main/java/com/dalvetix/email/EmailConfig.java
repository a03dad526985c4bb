package com.dalvetix.email;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("unused")
public class EmailConfig {

	private static Properties props = new Properties();
	
	private static List<String> list = null;

	static {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("email-config.properties")) {
			// Both resources are read once, at class initialisation; if reading fails, the class
			// fails to initialise with that cause.
			props.load(in);
			// The URL is opened as a File, so the accounts resource must sit on disk rather
			// than inside an archive.
			File file = new File(Thread.currentThread().getContextClassLoader().getResource("email-accounts.txt").toURI());
			list = FileUtils.readLines(file);
		} catch (IOException | URISyntaxException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public static List<String> getList(){
		return list;
	}

	/**
	 * 获取参数，去首尾空格
	 * @param key
	 * @return
	 */
	public static String getValue(String key) {
		String str = props.getProperty(key);
		if(str != null){
			str = str.trim();
		}
		return str;
	}

	/**
	 * Changes only the in-memory copy; MailManager reads the host in its constructor, so later
	 * managers see it.
	 */
	public static void updateProperties(String key, String newValue) {
		props.setProperty(key, newValue);
	}

}
