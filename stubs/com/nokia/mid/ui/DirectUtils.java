/*
 * Stand-in for the Nokia UI API's DirectUtils, which a Nokia phone supplies and no registry
 * serves: only the members that the game calls. It draws through MIDP 2.0's own Graphics and,
 * for translucent colours, through the AWT graphics under MicroEmulator's.
 */
package com.nokia.mid.ui;

import java.awt.Color;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Only FLIP_HORIZONTAL is honoured here. Other manipulation bits are ignored,
                // while Nokia's DirectGraphics applies them.
                int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void setARGBColor(int argbColor) {
                // Alpha reaches only MicroEmulator's AWT graphics. On any other Graphics the
                // colour is drawn opaque, while Nokia's version blends it.
                g.setColor(argbColor & 0xFFFFFF);
                if (g instanceof J2SEDisplayGraphics) {
                    ((J2SEDisplayGraphics) g).getGraphics().setColor(new Color(argbColor, true));
                }
            }
        };
    }
}
