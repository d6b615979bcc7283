/*
 * Stand-in for the store SDK's account kinds (the sign-in service is not rebuilt).
 */
package com.jaldara.libs.accounts;

public enum AccountType {
	MZW, TENCENT, WEIBO
}
