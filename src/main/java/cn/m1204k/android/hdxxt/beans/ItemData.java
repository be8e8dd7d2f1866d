/*
 * Mutable holder for one list or grid entry; id starts at -1.
 */
package cn.m1204k.android.hdxxt.beans;

public class ItemData {
    public String title;
    public int resid;  //Resource Id
    public long date;
    public String iconUrl;
    public int id=-1;
    public boolean islast;
    public boolean isselected;
}
