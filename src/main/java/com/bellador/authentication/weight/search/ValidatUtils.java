package com.bellador.authentication.weight.search;

/**
 * Base of the input rules (ValidatEx).
 */
public abstract class ValidatUtils {
}
