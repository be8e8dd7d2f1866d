/*
 * Declares a key-value configuration contract with typed setters and getters for eight value
 * kinds, each offered with a String key and with an int resource-id key, plus removal, clearing
 * and open/close state queries.
 */
package com.dalvenor.lazy.util.config;

public interface DataConfig
{
	  <T> T getConfig(Class<T> configClass);
	  
	  void setConfig(Object config);
	  
	  /**
	   * Returns a boxed Boolean, so a null result throws NullPointerException when unboxed.
	   */
	  Boolean isLoadConfig();
	  
	  void loadConfig();
	  
	  void setString(String key, String value);
	  
	  void setInt(String key, int value);
	  
	  void setFloat(String key, float value);
	  
	  void setBoolean(String key, Boolean value);
	  
	  void setLong(String key, long value);
	  
	  void setDouble(String key, double value);
	  
	  void setByte(String key, byte[] value);
	  
	  void setShort(String key, short value);
	  
	  String getString(String key, String defaultValue);
	  
	  int getInt(String key, int defaultValue);
	  
	  /**
	   * The default is a boxed Float while the result is a primitive float, so the signature
	   * accepts a null default.
	   */
	  float getFloat(String key, Float defaultValue);
	  
	  boolean getBoolean(String key, Boolean defaultValue);
	  
	  long getLong(String key, Long defaultValue);
	  
	  double getDouble(String key, Double defaultValue);
	  
	  byte[] getByte(String key, byte[] defaultValue);
	  
	  short getShort(String key, Short defaultValue);
	  
	  void setString(int keyResId, String value);
	  
	  void setInt(int keyResId, int value);
	  
	  void setFloat(int keyResId, float value);
	  
	  void setBoolean(int keyResId, Boolean value);
	  
	  void setLong(int keyResId, long value);
	  
	  void setDouble(int keyResId, double value);
	  
	  void setByte(int keyResId, byte[] value);
	  
	  void setShort(int keyResId, short value);
	  
	  String getString(int keyResId, String defaultValue);
	  
	  int getInt(int keyResId, int defaultValue);
	  
	  float getFloat(int keyResId, Float defaultValue);
	  
	  boolean getBoolean(int keyResId, Boolean defaultValue);
	  
	  long getLong(int keyResId, Long defaultValue);
	  
	  double getDouble(int keyResId, Double defaultValue);
	  
	  byte[] getByte(int keyResId, byte[] defaultValue);
	  
	  short getShort(int keyResId, Short defaultValue);
	  
	  void remove(String key);
	  
	  /**
	   * A call with a single key binds to remove(String), because Java prefers non-varargs
	   * overloads.
	   */
	  void remove(String... keys);
	  
	  void open();
	  
	  void close();
	  
	  boolean isClosed();
	  
	  void clear();
}
