/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.zenretec.basetool;

public class PercentLinearLayout
{
}
