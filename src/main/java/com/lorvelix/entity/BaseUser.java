/*
 * Minimal user reference holding a nickname and a jid.
 */
package com.lorvelix.entity;

public class BaseUser {
	public String nickname;
	public String jid;
}
