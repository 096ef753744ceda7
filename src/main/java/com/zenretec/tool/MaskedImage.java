/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.zenretec.tool;

public class MaskedImage {
}
