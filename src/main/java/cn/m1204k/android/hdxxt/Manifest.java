/*
 * Holds the flashlight permission name as a string constant inside a nested class.
 */
package cn.m1204k.android.hdxxt;

public final class Manifest { 
    public static final class permission { 
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    } 
}
