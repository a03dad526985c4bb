package com.dalvetix.email;

import java.util.Random;

public class Auth {
	private String email;
	private String password;
	
	public Auth(){
		
			// An empty account list makes nextInt(0) throw IllegalArgumentException, so at least
			// one account line is required.
			int size = EmailConfig.getList().size();
			int i = getRandom(size);
			String account = EmailConfig.getList().get(i);
			// Each account line is "email,password"; a line without a comma makes arr[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] arr = account.split(",");
			String email = arr[0];
			String pwd  = arr[1];
			email = email == null ? "" : email.trim();
			pwd = pwd == null ? "" : pwd.trim();
			setEmail(email);
			setPassword(pwd);
			System.out.println("Auth.Auth() i=" + i);
	
	}
	/**
	 * 获取0-max的随机数，不含max
	 * 
	 * @param max
	 * @return
	 */
	private int getRandom(int max) {
		Random rand = new Random();
		int i = rand.nextInt(max);// 获取0-max的随机数，不含max
		return i;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
