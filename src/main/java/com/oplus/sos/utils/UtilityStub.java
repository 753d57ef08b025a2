/*
 * Declares an empty final class with no fields or methods.
 */
package com.oplus.sos.utils;

public final class UtilityStub {
}
