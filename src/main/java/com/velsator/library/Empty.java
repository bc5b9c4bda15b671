/*
 * A final class that declares no fields, methods or constructors.
 */
package com.velsator.library;

public final class Empty {
}
