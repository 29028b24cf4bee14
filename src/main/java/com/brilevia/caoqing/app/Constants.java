/*
 * Declares one string constant, the WX app id, shared through an interface.
 */
package com.brilevia.caoqing.app;

public interface Constants {
    String WX_APPID = "WX_APP_ID";
}
