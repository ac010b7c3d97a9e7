/*
 * Empty Serializable base for result types, adding no fields or methods.
 */
package com.bellador.authentication.base;

import java.io.Serializable;

public class BaseResult implements Serializable {

}
