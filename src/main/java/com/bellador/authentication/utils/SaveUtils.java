/*
 * Declares a class with no fields or methods.
 */
package com.bellador.authentication.utils;

public class SaveUtils {
}
