package com.dalvenor.lazy.util.exception;

public interface CrashHandleListener
{
  public abstract void crashHandle();
}
