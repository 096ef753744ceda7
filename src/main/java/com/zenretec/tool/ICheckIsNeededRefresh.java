/*
 * Declares one callback, checkRefresh, for implementers to run refresh checks.
 */
package com.zenretec.tool;

public interface ICheckIsNeededRefresh {
public void checkRefresh();
}
