/*
 * Token type that only code in this package can create, through the byte-argument constructor; the
 * byte value is ignored.
 */
package com.prilezo.gujarati;

public final class ConstructorToken
{
   private ConstructorToken() { }

   ConstructorToken(final byte b) {
      this();
   }
}
