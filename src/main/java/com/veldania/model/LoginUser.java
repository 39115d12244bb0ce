/*
 * Holds login name, password, nick and verifycode in private fields. Each setter returns this, so
 * calls chain, as in new LoginUser().setName(n).setPassword(p). Unset fields read back as null.
 */
package com.veldania.model;

public class LoginUser {
	
	private String name;
	private String password;
	private String nick;
	private String verifycode;

	public LoginUser setNick(String nick) {
		this.nick = nick;
		return this;
	}

	public String getNick() {
		return nick;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public LoginUser setName(String name) {
		this.name = name;
		return this;
	}

	public LoginUser setPassword(String password) {
		this.password = password;
		return this;
	}

	public LoginUser setVerifycode(String verifycode) {
		this.verifycode = verifycode;
		return this;
	}
}
