/*
 * Bean holding a single Cert string with a getter and setter.
 */
package com.zenretec.member;

public class RootEntity {
	String Cert;

	public String getCert() { return Cert; }
	public void setCert(String cert) { Cert = cert; }
}
