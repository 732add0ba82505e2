/*
 * Stand-in for the Nokia UI API's DirectGraphics, which a Nokia phone supplies and no registry
 * serves: only the members that the game calls. DirectUtils hands out the working one.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    /** Draws the image at the anchor, mirrored left to right when FLIP_HORIZONTAL is asked. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Sets the colour of later fills and strings, its alpha byte honoured. */
    void setARGBColor(int argbColor);
}
