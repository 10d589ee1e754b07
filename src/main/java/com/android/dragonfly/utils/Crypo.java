/*
 * Declares a public class with no fields or methods.
 */
package com.android.dragonfly.utils;

public class Crypo {
}
