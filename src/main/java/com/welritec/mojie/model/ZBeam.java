/*
 * Serializable holder for two x/y pairs of float zoom factors, one for a camera and one for a
 * frame. The public fields default to 0 until set, and each accessor only reads or writes its
 * field.
 */
package com.welritec.mojie.model;

import java.io.Serializable;

public final class ZBeam implements Serializable {
    public float camera_zoom_x;
    public float camera_zoom_y;
    public float frame_zoom_x;
    public float frame_zoom_y;

    public final float getCamera_zoom_x() {
        return camera_zoom_x;
    }

    public final void setCamera_zoom_x(float camera_zoom_x) {
        this.camera_zoom_x = camera_zoom_x;
    }

    public final float getCamera_zoom_y() {
        return camera_zoom_y;
    }

    public final void setCamera_zoom_y(float camera_zoom_y) {
        this.camera_zoom_y = camera_zoom_y;
    }

    public final float getFrame_zoom_x() {
        return frame_zoom_x;
    }

    public final void setFrame_zoom_x(float frame_zoom_x) {
        this.frame_zoom_x = frame_zoom_x;
    }

    public final float getFrame_zoom_y() {
        return frame_zoom_y;
    }

    public final void setFrame_zoom_y(float frame_zoom_y) {
        this.frame_zoom_y = frame_zoom_y;
    }
}
