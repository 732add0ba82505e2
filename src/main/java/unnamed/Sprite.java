/*
 * Moves and animates one object over a tile map. update applies gravity, probes level.tileMap for
 * tiles listed in level.solidTiles, moves the sprite unless blocked, clamps it to a bounding
 * rectangle, optionally bounces and advances the frame; draw then renders currentFrame, mirrored
 * when facing left. Animations must be added before update runs, since update reads the list at
 * animIndex, and update must run before draw because only update sets currentFrame.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private Vector frames;
    public TileMapView level;
    public int x, y;
    public byte direction;
    public int spawnPoint = -1;
    public byte health = 1, jumpSpeed, hitStun;
    public int screenX, type;
    public boolean flipping = false, harmless = false;
    public boolean onGround = false, gravityDisabled = false, immune = false, onScreen = false;
    /**
     * Counts calls to update; as a char it wraps from 65535 to 0.
     */
    public char tick;
    public byte damage = 1;
    public int width, height;
    public boolean timed = false;
    public byte remainingTime = 20, motion;
    public int animIndex;
    public byte frameIndex, frameCounter, frameDuration;
    public byte hitPoints, maxHealth = 20;
    public byte bounty;
    public boolean frozen = false;
    public Image currentFrame;
    public Vector frameOffsets;
    public int velocityX = 0, velocityY = 0;
    public int boundX, boundY, boundW, boundH;
    public boolean hitBottom, hitTop, hitRightWall, hitLeftWall;
    public boolean bounces;

    public final void addAnimation(Image[] images, int[] offsets) {
        frames.addElement(images);
        frameOffsets.addElement(offsets);
    }

    public final void update() {
        tick++;
        Image[] images;
        // With flipping set, the facing reverses every frameDuration ticks, for example at ticks
        // 4, 8 and 12 with the default of 4.
        if (flipping && tick % frameDuration == 0) {
            direction *= -1;
        }
        if (timed && remainingTime > 0) {
            remainingTime--;
        }

        // Gravity adds 1 on even ticks until velocityY reaches 3, so a sprite at rest reaches full
        // fall speed within six updates.
        if (gravityDisabled == false && velocityY < 3 && tick % 2 == 0) {
            velocityY += 1;
        }
        
        if (frozen == false) {
            hitBottom = hitTop = hitRightWall = hitLeftWall = false;

            // Probes one tile in column x/16, wrapped past the map's right edge: row (y+16)/16+1
            // when falling, or that row minus 2 when rising; for y=32 that is row 4 or row 1.
            if (velocityY != 0) {
                int nextX = x;
                if (nextX >= level.mapWidth * 16) {
                    nextX -= level.mapWidth * 16;
                }
                // tile just below (falling) or above (rising) the sprite
                byte tile = level.tileMap[level.mapWidth * (((y + 16) / 16) + (velocityY > 0 ? 1 : -2)) + (nextX / 16)];
                for (int c = 0; c < level.solidTiles.length; c++) {
                    if (tile == level.solidTiles[c]) {
                        if (velocityY > 0) {
                            hitBottom = true;
                        } else {
                            hitTop = true;
                        }
                        break;
                    }
                }
            }

            if (velocityX != 0) {
                for (int c1 = 0; c1 < level.solidTiles.length; c1++) {
                    // Checks two tile rows while airborne and three on the ground; any tile listed
                    // in solidTiles counts as solid.
                    for (int c2 = 0; c2 < (onGround ? 3 : 2); c2++) {
                        int nextY = y;
                        int nextX = x + velocityX;
                        if (nextX >= level.mapWidth * 16) {
                            nextX -= level.mapWidth * 16;
                        }
                        // The probed rows start at (y-1)/16; for y=32 that is row 1, then row 2,
                        // plus row 3 when on the ground. The break leaves only the row loop, but
                        // the flag is already set.
                        if (level.tileMap[level.mapWidth * (((nextY + 15 - 16) / 16) + c2) + (nextX / 16)] == level.solidTiles[c1]) {
                            if (velocityX > 0) {
                                hitRightWall = true;
                            } else {
                                hitLeftWall = true;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Each axis moves only when it was not blocked; frozen sprites skip the checks and move
        // using the flags left from their last unfrozen update.
        if (hitRightWall == false && velocityX > 0) {
            x += velocityX;
        } else if (hitLeftWall == false && velocityX < 0) {
            x += velocityX;
        }

        if (hitBottom == false && velocityY > 0) {
            y += velocityY;
        } else if (hitTop == false && velocityY < 0) {
            y += velocityY;
        }


        if (onGround && hitBottom) {
            // Snaps a grounded sprite that hit the floor down to a tile boundary, so y=37 becomes
            // 32.
            y -= y % 16;
        }

        if (frozen == false) {
            if (x < boundX) {
                x = boundX;
                hitLeftWall = true;
            }
            if (y < boundY) {
                y = boundY;
                hitTop = true;
            }
            // With the default 128 by 128 bounds, a sprite 16 wide at x=120 is pulled back to 112
            // and marked as hitting the right wall.
            if (x + width > boundX + boundW) {
                x = boundX + boundW - width;
                hitRightWall = true;
            }
            if (y + height > boundY + boundH) {
                y = boundY + boundH - height;
                hitBottom = true;
            }
        }

        if ((hitLeftWall || hitRightWall) && bounces) {
            velocityX *= -1;
            direction *= -1;
        }
        images = (Image[]) frames.elementAt(animIndex);
        if (++frameCounter >= frameDuration) {
            ++frameIndex;
            frameCounter = 0;
        }
        
        // Checked on every update, so switching animIndex to a shorter animation restarts at frame
        // 0 rather than indexing past its end.
        if (frameIndex >= images.length) {
           frameIndex = 0;
        }
        currentFrame = images[frameIndex];
    }

    public final void draw(Graphics g, int mapX, int mapY) {
        int offset[] = (int[]) frameOffsets.elementAt(animIndex);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // offset[frameIndex] shifts the image away from x in the facing direction; facing left,
        // the image ends at x minus the offset, and it is drawn 16 pixels above y relative to the
        // map origin.
        if (direction > 0) {
            screenX = x + offset[frameIndex];
        } else {
            screenX = x - currentFrame.getWidth() - offset[frameIndex];
        }

        dg.drawImage(currentFrame, screenX - mapX, y - mapY - 16, Graphics.TOP | Graphics.LEFT, direction < 0 ? DirectGraphics.FLIP_HORIZONTAL : 0);
    }

    public final int abs(int v) {return v > 0 ? v : -v;}

    public final boolean collidesWith(Sprite s) {
        // x is treated as the horizontal centre while y plus half the height is the vertical
        // centre; two 16 by 16 sprites 10 pixels apart in x overlap horizontally, since 10 < 16.
        return abs(x - s.x) < (width / 2) + (s.width / 2) && abs(y + height / 2 - s.y - s.height / 2) < (height / 2) + (s.height / 2);
    }

    public final void setBounds(int x, int y, int w, int h) {
        boundX = x;
        boundY = y;
        boundW = w;
        boundH = h;
    }

    public Sprite(TileMapView level) {
        this.level = level;
        x = y = screenX = animIndex = velocityX = velocityY = 0;
        bounces = false;
        setBounds(0, 0, 128, 128);
        frameDuration = 4;
        frameCounter = 0;
        height = width = 16;
        frameIndex = 0;
        direction = 1;
        frames = new Vector();
        frameOffsets = new Vector();
    }
}
