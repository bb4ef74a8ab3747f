package com.nornedex.infomation.user.ui.crop;

/**
 * Position control of a crop view's image.
 */
public interface CropViewControl {

    /**
     * Moves the shown image so it is centred in the view along the given axes (when it is smaller
     * than the view) or so that no empty band shows at an edge (when it is larger).
     */
    void center(boolean horizontal, boolean vertical);
}
