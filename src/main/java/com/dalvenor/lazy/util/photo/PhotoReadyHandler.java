package com.dalvenor.lazy.util.photo;

/**
 * The FROM_ codes 1, 2 and 3 are distinct, so a requestCode can tell camera, album and crop
 * results apart.
 */
public interface PhotoReadyHandler {
    /**
     * photo that we take is from camera
     */
    public static final int FROM_CAMERA = 1;

    /**
     * photo that we used is from album
     */
    public static final int FROM_ALBUM = 2;

    /**
     * photo that is cropped
     */
    public static final int FROM_CROP = 3;

    /**
     * callback when we get photo finally done.
     *
     * @param requestCode
     *            where photo come from
     * @param photoPath
     *            the path of photo
     */

    void onPhotoReady(int requestCode, String photoPath);
}
