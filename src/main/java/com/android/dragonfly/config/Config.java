/*
 * Shared constant naming the UTF-8 character set.
 */
package com.android.dragonfly.config;

public class Config {
	public static final String CHARSET = "UTF-8";
}
