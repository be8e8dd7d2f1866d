/*
 * Names two configuration kinds; no behaviour is attached to them here.
 */
package com.dalvenor.lazy.util.config;

public enum ConfigType
{
	PREFERENCE_CONFIG, PROPERTIES_CONFIG
}
