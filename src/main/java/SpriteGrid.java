import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tiled map with a list of sprites, drawn into an offscreen buffer
 * image that wraps around in both directions.
 * <p>Sprites are kept in a linked list and addressed by their index.
 * Each sprite's position and face are packed into a single int: the X
 * position in the top 15 bits, the Y position in bits 2 to 16 and the
 * face in the low 2 bits.</p>
 */
public final class SpriteGrid {

  /** Whether redrawing walks the list of visible sprites. */
  public final boolean indexed;
  /** Buffer width in pixels. */
  public final int width;
  /** Buffer height in pixels. */
  public final int height;
  /** Left edge of the visible area in map coordinates. */
  public int originX;
  /** Top edge of the visible area in map coordinates. */
  public int originY;
  /** The offscreen buffer image. */
  public Image image;
  /**
   * Graphics of image; all tile and sprite drawing goes into it.
   */
  private Graphics buffer;
  /** Left edge of the region that invalidated sprite rectangles are clipped to. */
  public int dirtyX;
  /** Top edge of the region that invalidated sprite rectangles are clipped to. */
  public int dirtyY;
  /** When set, placing a sprite does not redraw its old rectangle. */
  public boolean dirty;
  /** Number of tile columns in the map. */
  public int columns;
  /** Tile map; the low 12 bits of each entry are the tile number plus one, 0 meaning empty. */
  public short[] tiles;
  /** When set, tiles are not drawn. */
  public final boolean hidden;
  /** Image holding all tiles. */
  public Image tileSheet;
  /** X position of each tile in the tile sheet. */
  public char[] tileXs;
  /** Y position of each tile in the tile sheet. */
  public char[] tileYs;
  /** Tile width in pixels. */
  public int tileW;
  /** Tile height in pixels. */
  public int tileH;
  public Sprite[] sprites;
  /** Packed position and face of each sprite. */
  public int[] packed;
  /** Next sprite in the used or free list, -1 at the end. */
  public short[] nextLink;
  /** Previous sprite in the used list. */
  public short[] prevLink;
  /** First sprite of the used list, -1 when empty. */
  public int firstUsed;
  /** Last sprite of the used list. */
  public int lastUsed;
  /** First free sprite slot. */
  public int freeHead;
  /** Lowest sprite index changed since the last reset, -1 when none. */
  public int firstChanged;
  /** Indices of the sprites to draw when redrawing in indexed mode. */
  public char[] visibleList;
  /** Set when a sprite in the visible list has been placed again. */
  public boolean visibleMoved;
  /** Number of entries in {@link #visibleList}. */
  public int visibleCount;
  /** When set, only sprites are drawn, starting from {@link #firstChanged}. */
  public boolean spritesOnly;

  /**
   * Creates the grid and its buffer image.
   * <p>Both flags are ignored; the grid is always indexed and visible.</p>
   */
  public SpriteGrid(boolean indexedRequested, boolean hiddenRequested, int width, int height) {
    indexed = true;
    this.width = width;
    this.height = height;
    // Always taken in a constructor.
    if (image == null) {
      image = Image.createImage(width, height);
      buffer = image.getGraphics();
    }
    hidden = false;
    // No sprite arrays exist until initSprites is called with a positive count, and addSprite and
    // placeSprite need them.
    initSprites(0);
  }

  /** Sets the top-left corner of the visible area. */
  public final void setOrigin(int x, int y) {
    this.originX = x;
    this.originY = y;
  }

  /**
   * Collects all sprites overlapping the visible area, walking the
   * sprite list from the given index on.
   */
  public void collectOverlapping(int idx) {
    int x2 = this.originX + this.width, y2 = this.originY + this.height;
    int px, py;
    int face;
    while (idx >= 0) {
      // x comes from the top 15 bits, sign-extended. (short)(p >> 1) sign-extends y from bit 16,
      // then >> 1 drops face bit 1, giving y as a signed 15-bit value (-16384 to 16383).
      px = packed[idx] >> 17;
      py = (short) (packed[idx] >> 1) >> 1;
      // A cheap right and bottom test runs before the sprite sizes are fetched.
      if (px < x2 && py < y2) {
        Sprite spr = sprites[idx];
        face = packed[idx] & 0x3;
        if (originX < px + spr.frameWidth(face) && originY < py + spr.frameHeight(face))
          visibleList[visibleCount++] = (char)idx;
      }
      idx = nextLink[idx];
    }
  }

  /**
   * Redraws the given map area into the buffer, splitting it where it
   * wraps around the edges of the buffer.
   */
  public void drawTiled(int x, int y, int w, int h) {
    // Assumes x, y >= 0 and w, h no larger than the buffer. Example: width 128, x 200, w 100 gives
    // destX 72 and overflowX 44, so 56 columns draw at 72 and 44 wrap to 0.
    int destX = x % this.width;
    int destY = y % this.height;
    int overflowX = destX + w - this.width;
    int overflowY = destY + h - this.height;
    if (overflowX <= 0) {
      if (overflowY <= 0) {
        drawTileRegion(buffer, x, y, destX, destY, w, h);
      } else {
        int h1 = h - overflowY;
        drawTileRegion(buffer, x, y, destX, destY, w, h1);
        drawTileRegion(buffer, x, y + h1, destX, 0, w, overflowY);
      }
    } else {
      int w1 = w - overflowX;
      if (overflowY <= 0) {
        drawTileRegion(buffer, x, y, destX, destY, w1, h);
        drawTileRegion(buffer, x + w1, y, 0, destY, overflowX, h);
      } else {
        int h1 = h - overflowY;
        drawTileRegion(buffer, x, y, destX, destY, w1, h1);
        drawTileRegion(buffer, x, y + h1, destX, 0, w1, overflowY);
        drawTileRegion(buffer, x + w1, y + h1, 0, 0, overflowX, overflowY);
        drawTileRegion(buffer, x + w1, y, 0, destY, overflowX, h1);
      }
    }
  } // drawTiled(int,int,int,int)

  /**
   * Helper for the drawTiled method to draw a region that does not wrap.
   * @param g Graphics to draw using.
   * @param mapX X position of the region in the map.
   * @param mapY Y position of the region in the map.
   * @param destX X position to draw at.
   * @param destY Y position to draw at.
   */
  private void drawTileRegion(Graphics g, int mapX, int mapY, int destX, int destY, int w, int h) {
    if (!spritesOnly && tiles != null) {
      int x;

      // Tiles are walked from the bottom-right of the region to the top-left; p starts at the last
      // tile.
      int lastCol = (mapX + w - 1) / tileW;
      int colsacross = lastCol - mapX / tileW;
      int lastRow = (mapY + h - 1) / tileH;
      int p = lastCol + lastRow * columns;
      int rowsDown = lastRow - mapY / tileH;

      int edgeLeft = mapX % tileW;
      int edgeTop = mapY % tileH;
      // Pixels of the last tile beyond the region. Example: tileW 16, mapX 20, w 30 gives edgeLeft
      // 4 and edgeRight 14 (-34 % 16 = -2, plus 16).
      int edgeRight = (-(edgeLeft + w) % tileW);
      if (edgeRight < 0) edgeRight += tileW;
      int edgeBottom = (-(edgeTop + h) % tileH);
      if (edgeBottom < 0) edgeBottom += tileH;
      int drawX = destX - edgeLeft + tileW * colsacross;
      int drawY = destY - edgeTop + tileH * rowsDown;

      for (int y = rowsDown; y >= 0; --y) {
        for (x = colsacross; x >= 0; --x, --p) {
          int val = tiles[p];
          int t = val & 0xFFF;
          if (t > 0) {
            --t;
            int trimLeft, trimTop, trimRight, trimBottom;
            trimLeft = trimTop = trimRight = trimBottom = 0;
            if (x == 0) trimLeft = edgeLeft;
            if (x == colsacross) trimRight = edgeRight;
            if (y == 0) trimTop = edgeTop;
            if (y == rowsDown) trimBottom = edgeBottom;
            if (!hidden)
              g.drawRegion(tileSheet, tileXs[t] + trimLeft, tileYs[t] + trimTop, tileW - trimLeft - trimRight, tileH - trimTop - trimBottom, 0, drawX + trimLeft, drawY + trimTop, Graphics.LEFT | Graphics.TOP);
          }
          drawX -= tileW;
        }
        // The row walk moved p left by colsacross + 1; this moves it up one row back to the last
        // column.
        p += colsacross + 1 - columns;
        drawX += tileW * (colsacross + 1);
        drawY -= tileH;
      }
    }

    // Draw the sprites, clipping them against the given region as well
    if (firstUsed >= 0) {
      int spriteX, pos, spriteY;
      // The clip is limited to this piece so sprites do not spill into the other wrap pieces, then
      // restored afterwards.
      int clipx = g.getClipX(), clipy = g.getClipY(), clipw = g.getClipWidth(), cliph = g.getClipHeight();
      g.setClip(destX, destY, w, h);
      int cursor = 0;
      boolean useVisibleList = false;
      if (spritesOnly) {
        // Walks the used list from firstChanged; -1 draws no sprites.
        cursor = firstChanged;
      } else if (indexed) {
        useVisibleList = true;
      }
      // ox and oy convert map coordinates to buffer coordinates.
      int maxx = w + mapX, maxy = h + mapY, ox = mapX - destX, oy = mapY - destY;
      for (;;) {
        int index;
        if (useVisibleList) {
          if (cursor == visibleCount) break;
          index = visibleList[cursor++];
        } else {
          if (cursor < 0) break;
          index = cursor;
          cursor = nextLink[cursor];
        }
        pos = packed[index];
        spriteX = pos >> 17;
        spriteY = (short) (pos >> 1) >> 1;
        Sprite spr;
        if (spriteX < maxx && spriteY < maxy) {
          int face = pos & 3;
          if ((spr = sprites[index]) != null &&
              mapX < spriteX + spr.frameWidth(face) && mapY < spriteY + spr.frameHeight(face)) {
            // The packed position includes the offset added on placement, and it is taken off
            // again here.
            spr.draw(g, spriteX - spr.offsetX(face) - ox, spriteY - spr.offsetY(face) - oy, face);
          }
        }
      }
      g.setClip(clipx, clipy, clipw, cliph);
    }
  } // drawTileRegion(Graphics,int,int,int,int,int,int)

  /**
   * Clears the sprite list and makes room for the given number of
   * sprites, all of them free.
   */
  public final void initSprites(int num) {
    sprites = null;
    packed = null;
    nextLink = null;
    prevLink = null;
    firstUsed = lastUsed = freeHead = -1;
    dirty = true;
    firstChanged = -1;
    visibleList = null;
    visibleCount = 0;
    visibleMoved = false;
    if (num <= 0) return;
    sprites = new Sprite[num];
    packed = new int[num];
    nextLink = new short[num];
    // The free list chains slots in ascending order. Links are shorts, so num must stay below
    // 32768.
    for (int i = 0; i < num - 1; i++) {
      nextLink[i] = (short)(i + 1);
    }
    nextLink[num - 1] = -1;
    prevLink = new short[num];
    freeHead = 0;
    if (indexed) {
      visibleList = new char[num];
    }
  } // initSprites(int)

  /**
   * Places a sprite on the grid at the given index.
   */
  public final void placeSprite(Sprite spr, int x, int y, int face, int index) {
    // Remember the old sprite rectangle
    int oldPos = packed[index];
    // The old rectangle is read before it is overwritten. A slot with no sprite gives zero size.
    int oldX = oldPos >> 17;
    int oldY = (short) (oldPos >> 1) >> 1;
    int oldface = oldPos & 0x3;
    Sprite oldspr = sprites[index];
    int oldw = 0, oldh = 0;
    if (oldspr != null) {
      oldw = oldspr.frameWidth(oldface);
      oldh = oldspr.frameHeight(oldface);
    }

    sprites[index] = spr;
    x += spr.offsetX(face);
    y += spr.offsetY(face);
    // Only the low 15 bits of x and y are kept, and face must be 0 to 3 or it spills into y.
    packed[index] =
        (x << 17) |
        (y << 17) >>> 15 | face;
    // Keeps the lowest changed index.
    if (firstChanged < 0 || firstChanged > index) firstChanged = index;
    if (indexed) {
      boolean wasVisible = false;
      for (int i = 0; i < visibleCount; ++i)
        if (visibleList[i] == index) {
          wasVisible = true;
          break;
        }
      if (wasVisible) {
        visibleMoved = true;
        // The old rectangle is redrawn only while dirty is false; otherwise the caller redraws.
        if (!dirty) {
          // Redraw the old rectangle, clipped to the dirty region.
          int nx = Math.max(oldX, dirtyX);
          int ny = Math.max(oldY, dirtyY);
          drawTiled(nx, ny,
               Math.min(oldX + oldw, dirtyX + width) - nx,
               Math.min(oldY + oldh, dirtyY + height) - ny);
        }
      }
    }
  } // placeSprite(Sprite,int,int,int,int)

  /**
   * Adds a sprite to the grid.
   * @return The index of the sprite added to the sprite list.
   */
  public final int addSprite(Sprite spr, int x, int y, int face) {
    // first obtain a sprite, move the free head to the next item,
    // then add to the tail of the used list.
    int index;
    // There is no check for an empty free list, so no more sprites may be added than initSprites
    // allotted. Adding a sprite neither redraws nor touches the visible list.
    index = freeHead;
    freeHead = nextLink[index];
    if (firstUsed < 0) {
      firstUsed = index;
    } else
      nextLink[lastUsed] = (short)index;
    nextLink[index] = -1;
    prevLink[index] = (short)lastUsed;
    lastUsed = index;
    // Set only when unset, so a lower recorded index stays.
    if (firstChanged < 0)
        firstChanged = index;
    sprites[index] = spr;
    x += spr.offsetX(face);
    y += spr.offsetY(face);
    packed[index] =
        (x << 17) |
        (y << 17) >>> 15 | face;
    return index;
  } // addSprite(Sprite,int,int,int)

} // SpriteGrid
