/*
 * Tests a string against an email pattern; null yields false instead of throwing.
 */
package com.brilevia.caoqing.helpers;

public class CommonUtils {

    public static boolean isEmail(String email) {
        return email != null && email.matches("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
    }
}
