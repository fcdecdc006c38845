/*
 * Declares an empty public class Restorer, which has no fields, constructors or methods.
 */
package com.teldatix.util;

public class Restorer {
}
