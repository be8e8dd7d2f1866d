/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.dalvenor.lazy.util.exception;

public interface CrashHandleListener
{
  void crashHandle();
}
