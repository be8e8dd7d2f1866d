/*
 * Serializable holder for one album as PhotoAlbumActivity parses it from the album list response.
 * Serializable lets the activity store whole lists of it in the cache under "albumlist".
 */
package cn.m1204k.android.hdxxt.activity.photo;

public class PhotoAlbumModel implements java.io.Serializable {
    private String cdate;
    private String albumname;
    private String partname;
    private String id;
    private String path;
    /**
     * Number of photos in the album, shown with the 张 suffix; it stays 0 when the response has no
     * such key.
     */
    private int photocnt;


    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getPartname() {
        return partname;
    }

    public void setPartname(String partname) {
        this.partname = partname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPhotocnt() {
        return photocnt;
    }

    public void setPhotocnt(int photocnt) {
        this.photocnt = photocnt;
    }
}
