package com.dalvenor.lazy.util.photo;

/**
 * Crop settings: output size starts at 0 and aspect ratio at 1:1.
 */
public class CropOption {
    /**
     * The x size of output picture.
     */
    public int outputX = 0;

    /**
     * The y size of output picture.
     */
    public int outputY = 0;

    /**
     * The x size of aspect.
     */
    public int aspectX = 1;

    /**
     * The y size of aspect.
     */
    public int aspectY = 1;

}
