/*
 * Declares an empty public class in the member package, with no members.
 */
package com.zenretec.member;

public class AddPlace_Map {}
