/*
 * Declares an empty type with no fields or methods, so instances carry no data.
 */
package com.brilevia.caoqing.models;

public class NoticeBean {
}
