/*
 * Plain mutable holder for a picked picture: two paths, a file name, a crop rectangle given by
 * width, height and x/y offset, the image's own width and height, and a size. It has no logic, and
 * its int fields read 0 until set.
 */
package com.welritec.mojie.model.dao;

public class SelectPictureBean {

    public String realPath;
    public String path;
    public String fileName;
    /**
     * Nothing here checks that the crop rectangle fits inside width and height, or that any of the
     * values is non-negative.
     */
    public int cropImageWidth;
    public int cropImageHeight;
    public int cropOffsetX;
    public int cropOffsetY;
    public int width;
    public int height;
    /**
     * Stored as an int, so it cannot hold values above 2147483647.
     */
    public int size;

    public int getCropImageHeight() {
        return cropImageHeight;
    }

    public int getCropImageWidth() {
        return cropImageWidth;
    }

    public int getCropOffsetX() {
        return cropOffsetX;
    }

    public int getCropOffsetY() {
        return cropOffsetY;
    }

    public String getFileName() {
        return fileName;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public int getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public void setCropImageHeight(int cropImageHeight) {
        this.cropImageHeight = cropImageHeight;
    }

    public void setCropImageWidth(int cropImageWidth) {
        this.cropImageWidth = cropImageWidth;
    }

    public void setCropOffsetX(int cropOffsetX) {
        this.cropOffsetX = cropOffsetX;
    }

    public void setCropOffsetY(int cropOffsetY) {
        this.cropOffsetY = cropOffsetY;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
