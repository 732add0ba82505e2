package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles the tile map view on the screen. Holds scroll locations.
 */
public final class TileMapView {
    public Image[] tiles 			= new Image[128];
    /** The tile map data, row by row */
    public byte[] tileMap;
    /** The width in tiles */
    public int mapWidth;
    /** The height in tiles */
    public int mapHeight;
    /** The width in tiles */
    public int viewWidth			= 1;
    /** The height in tiles */
    public int viewHeight 			= 1;
    public int scrollX = 0;
    public int scrollY = 0;
    public int scrollLimitY 		= 320;
    private int originX;
    private int originY;
    public byte[] solidTiles;
    /** Map rows at which each horizontal segment ends */
    public int[] segmentEnds;

    public TileMapView(GameScreen game) {
        // the owner is not kept
    }

	public final void setViewport(int x, int y, int width, int height) {
        originX 	= x;
        originY 	= y;
        viewWidth 	= width;
        viewHeight	= height;
	}
    
	public final void setMap(byte[] data, int width, int height) {
        tileMap = data;
        mapWidth = width;
        mapHeight = height;
    }

	/**
	 * When relative is true, x is ignored and scrollX keeps its value; y is always taken.
	 */
	public final void setScroll(int x, int y, boolean relative) {
        if (!relative)
            scrollX = x;
        scrollY = y;
        if (scrollX < 0)
            scrollX = 0;
        if (scrollY < 0)
            scrollY = 0;
        // With mapWidth 20 and viewWidth 15, scrollX is capped at 320 - 240 = 80.
        if (scrollY < scrollLimitY && scrollX + (viewWidth * 16) > mapWidth * 16)
            //this keeps the view (camera) from scrolling past the right edge
            //of the map.
            scrollX = mapWidth * 16 - viewWidth * 16;
        // With mapHeight 20 and viewHeight 10, scrollY is capped at 320 - 1 - 160 = 159.
        if (scrollY +(viewHeight * 16) >= mapHeight * 16)
            scrollY = mapHeight * 16 - 1 - viewHeight*16;
    }

    public final void paint(Graphics g) {
        int dstStartRow = scrollY / 16;
        int dstStartCol = scrollX / 16;
        boolean split = false;
        int offsetY = scrollY % 16;
        // segmentEnds must be set before painting; n ends give n + 1 horizontal segments.
        int no = segmentEnds.length + 1;
        int segMax = 1;
        
        int dstStartCol2 = 0;
        int dstEndCol2 = viewWidth;
        // When scrollX is a multiple of 16, no partial column shows, so one column fewer is drawn.
        if (scrollX % 16 == 0) {
            dstEndCol2 = viewWidth - 1;
            split = true;
        }
        // When the visible columns run past the map's right edge, the first pass stops at the last
        // map column and a second pass (segCnt 1) draws the rest.
        if (dstStartCol + dstEndCol2 >= mapWidth) {
            //split view width
            dstEndCol2 = mapWidth - dstStartCol - 1;
            segMax = 2;
        }
        //for each pass, for each segment: draw (starting with segment 0)
        for (byte segCnt = 0; segCnt < segMax; segCnt++) {
            for (byte segNo = 0; segNo < no; segNo++) {
                //skip segments that lie above the visible part
                if (segNo < no - 1  && segmentEnds[segNo] < dstStartRow)
                    continue;
                //skip segments that lie below the visible part
                if (segNo > 0 && segmentEnds[segNo - 1] - dstStartRow > viewHeight)
                    continue;
                int dstStart;
                int dstEnd;
                int subStartCol;
                if (segNo > 0) {
                    //another segment is above this one
                    dstStart = segmentEnds[segNo - 1] - dstStartRow;
                } else {
                    dstStart = 0;
                    if (split) {
                        // Segment 0 scrolls by scrollX / no, so it moves slowest; if its own
                        // offset is not tile-aligned, it needs the extra column that the
                        // tile-aligned case dropped.
                        if (scrollX / (no - segNo) % 16 != 0) {
                            dstEndCol2++;
                            split = false;
                        }
                    }
                }
                if (segNo < no - 1) {
                    //another segment is below this one
                    dstEnd = segmentEnds[segNo] - dstStartRow - 1;
                } else {
                    dstEnd = viewHeight;
                    if (offsetY == 0)
                        dstEnd--;
                }
                
                if (segCnt == 0) {
                    //start tile
                    subStartCol = scrollX / (no - segNo);
                } else {
                    subStartCol = scrollX / (no - segNo) % 16;
                    dstStartCol2 = mapWidth / (no - segNo) - scrollX / (no - segNo)/ 16;
                    dstEndCol2 = viewWidth;
                    if (subStartCol % 16 == 0)
                        dstEndCol2--;
                    
                }
                drawTiles(g, subStartCol, scrollY, dstStart, dstEnd, dstStartCol2, dstEndCol2);
            }
        }
    }
    
    public final void drawTiles(Graphics g, int sx, int sy, int startRow, int endRow, int startCol, int endCol) {
        int col = sx / 16;
        int row = sy / 16;
        sx -= col * 16;
        sy -= row * 16;
        int cy = col - startCol;
        
        // Here y walks columns and x walks rows; the tile index is column + row * mapWidth.
        for (int y = startCol; y <= endCol; y++) {
            for (int x = startRow; x <= endRow; x++) {
                int p = y + cy + (row + x) * mapWidth;
                if (p >= tileMap.length)
                    p--;
                byte tile = tileMap[p];
                // Each tile is drawn 16 pixels above its row position.
                g.drawImage(tiles[tile], originX * 16 + y * 16 - sx, originY * 16 + x * 16 - sy - 16, Graphics.TOP | Graphics.LEFT);
            }
        }

    }
    
    /**
     * The sheet holds 16 tiles per row over 8 rows, for example tile 37 is at column 5, row 2,
     * drawn at offset (-80, -32).
     */
    public final void splitTileSheet(Image image) {
        for (int i = 0; i < 128; i++) {
            tiles[i] = Image.createImage(16, 16);
            Graphics g = tiles[i].getGraphics();
            g.setClip(0, 0, 16, 16);
            g.drawImage(image, -(i%16) * 16, -(i / 16) * 16, Graphics.TOP | Graphics.LEFT);
        }
    }
}
