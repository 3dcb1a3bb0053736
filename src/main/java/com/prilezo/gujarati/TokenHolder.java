/*
 * Keeps one ConstructorToken, created when the class is initialized and shared by code in the
 * package.
 */
package com.prilezo.gujarati;

final class TokenHolder
{
	public static final ConstructorToken instance = new ConstructorToken((byte) 0);
}
