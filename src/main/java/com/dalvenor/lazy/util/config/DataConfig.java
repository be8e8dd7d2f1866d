package com.dalvenor.lazy.util.config;

public interface DataConfig
{
	  public abstract <T> T getConfig(Class<T> configClass);
	  
	  public abstract void setConfig(Object config);
	  
	  public abstract Boolean isLoadConfig();
	  
	  public abstract void loadConfig();
	  
	  public abstract void setString(String key, String value);
	  
	  public abstract void setInt(String key, int value);
	  
	  public abstract void setFloat(String key, float value);
	  
	  public abstract void setBoolean(String key, Boolean value);
	  
	  public abstract void setLong(String key, long value);
	  
	  public abstract void setDouble(String key, double value);
	  
	  public abstract void setByte(String key, byte[] value);
	  
	  public abstract void setShort(String key, short value);
	  
	  public abstract String getString(String key, String defaultValue);
	  
	  public abstract int getInt(String key, int defaultValue);
	  
	  public abstract float getFloat(String key, Float defaultValue);
	  
	  public abstract boolean getBoolean(String key, Boolean defaultValue);
	  
	  public abstract long getLong(String key, Long defaultValue);
	  
	  public abstract double getDouble(String key, Double defaultValue);
	  
	  public abstract byte[] getByte(String key, byte[] defaultValue);
	  
	  public abstract short getShort(String key, Short defaultValue);
	  
	  public abstract void setString(int keyResId, String value);
	  
	  public abstract void setInt(int keyResId, int value);
	  
	  public abstract void setFloat(int keyResId, float value);
	  
	  public abstract void setBoolean(int keyResId, Boolean value);
	  
	  public abstract void setLong(int keyResId, long value);
	  
	  public abstract void setDouble(int keyResId, double value);
	  
	  public abstract void setByte(int keyResId, byte[] value);
	  
	  public abstract void setShort(int keyResId, short value);
	  
	  public abstract String getString(int keyResId, String defaultValue);
	  
	  public abstract int getInt(int keyResId, int defaultValue);
	  
	  public abstract float getFloat(int keyResId, Float defaultValue);
	  
	  public abstract boolean getBoolean(int keyResId, Boolean defaultValue);
	  
	  public abstract long getLong(int keyResId, Long defaultValue);
	  
	  public abstract double getDouble(int keyResId, Double defaultValue);
	  
	  public abstract byte[] getByte(int keyResId, byte[] defaultValue);
	  
	  public abstract short getShort(int keyResId, Short defaultValue);
	  
	  public abstract void remove(String key);
	  
	  public abstract void remove(String... keys);
	  
	  public abstract void open();
	  
	  public abstract void close();
	  
	  public abstract boolean isClosed();
	  
	  public abstract void clear();
}
