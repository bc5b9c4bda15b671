/*
 * Declares an empty final class with no members.
 */
package com.velsator.parser;

public final class Fb2Constants {
}
