/*
 * Empty interface with no methods, for task types to implement.
 */
package com.bellador.authentication.base;

public interface BaseTask {
}
