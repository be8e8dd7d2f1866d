package com.dalvenor.lazy.util.exception;

public abstract interface CrashHandleListener
{
  public abstract void crashHandle();
}
