/*
 * Declares DialogUtils as an empty class with no fields or methods.
 */
package cn.com.tordavia.joyenglish.utils;

public class DialogUtils {
}
