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

  /** Whether redrawing walks the list of changed sprites. */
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
  public char[] changedList;
  /** Set when a sprite in the changed list has been placed again. */
  public boolean changedFlag;
  /** Number of entries in {@link #changedList}. */
  public int changedCount;
  /** When set, only sprites are drawn, starting from {@link #firstChanged}. */
  public boolean noClip;

  /**
   * Creates the grid and its buffer image.
   * <p>Both flags are ignored; the grid is always indexed and visible.</p>
   */
  public SpriteGrid(boolean indexedRequested, boolean hiddenRequested, int width, int height) {
    indexed = true;
    this.width = width;
    this.height = height;
    if (image == null) {
      image = Image.createImage(width, height);
      buffer = image.getGraphics();
    }
    hidden = false;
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
    int r;
    while (idx >= 0) {
      px = packed[idx] >> 17;
      py = (short) (packed[idx] >> 1) >> 1;
      if (px < x2 && py < y2) {
        Sprite spr = sprites[idx];
        r = packed[idx] & 0x3;
        if (originX < px + spr.frameWidth(r) && originY < py + spr.frameHeight(r))
          changedList[changedCount++] = (char)idx;
      }
      idx = nextLink[idx];
    }
  }

  /**
   * Redraws the given map area into the buffer, splitting it where it
   * wraps around the edges of the buffer.
   */
  public void drawTiled(int x, int y, int w, int h) {
    int dx = x % this.width;
    int dy = y % this.height;
    int dox = dx + w - this.width;
    int doy = dy + h - this.height;
    if (dox <= 0) {
      if (doy <= 0) {
        drawTileRegion(buffer, x, y, dx, dy, w, h);
      } else {
        int h1 = h - doy;
        drawTileRegion(buffer, x, y, dx, dy, w, h1);
        drawTileRegion(buffer, x, y + h1, dx, 0, w, doy);
      }
    } else {
      int w1 = w - dox;
      if (doy <= 0) {
        drawTileRegion(buffer, x, y, dx, dy, w1, h);
        drawTileRegion(buffer, x + w1, y, 0, dy, dox, h);
      } else {
        int h1 = h - doy;
        drawTileRegion(buffer, x, y, dx, dy, w1, h1);
        drawTileRegion(buffer, x, y + h1, dx, 0, w1, doy);
        drawTileRegion(buffer, x + w1, y + h1, 0, 0, dox, doy);
        drawTileRegion(buffer, x + w1, y, 0, dy, dox, h1);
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
    if (!noClip && tiles != null) {
      int x;

      int cd = (mapX + w - 1) / tileW;
      int colsacross = cd - mapX / tileW;
      int y_rowsdown = (mapY + h - 1) / tileH;
      int p = cd + y_rowsdown * columns;
      int r = y_rowsdown - mapY / tileH;

      int bx = mapX % tileW;
      int by = mapY % tileH;
      int ta = (-(bx + w) % tileW);
      if (ta < 0) ta += tileW;
      int da = (-(by + h) % tileH);
      if (da < 0) da += tileH;
      int dbx = destX - bx + tileW * colsacross;
      int dby = destY - by + tileH * r;

      for (int y = r; y >= 0; --y) {
        for (x = colsacross; x >= 0; --x, --p) {
          int val = tiles[p];
          int t = val & 0xFFF;
          if (t > 0) {
            --t;
            int bax, bay, bea, bda;
            bax = bay = bea = bda = 0;
            if (x == 0) bax = bx;
            if (x == colsacross) bea = ta;
            if (y == 0) bay = by;
            if (y == r) bda = da;
            if (!hidden)
              g.drawRegion(tileSheet, tileXs[t] + bax, tileYs[t] + bay, tileW - bax - bea, tileH - bay - bda, 0, dbx + bax, dby + bay, Graphics.LEFT | Graphics.TOP);
          }
          dbx -= tileW;
        }
        p += colsacross + 1 - columns;
        dbx += tileW * (colsacross + 1);
        dby -= tileH;
      }
    }

    // Draw the sprites, clipping them against the given region as well
    if (firstUsed >= 0) {
      int fxp, fxv, fyp;
      int clipx = g.getClipX(), clipy = g.getClipY(), clipw = g.getClipWidth(), cliph = g.getClipHeight();
      g.setClip(destX, destY, w, h);
      int idxp = 0;
      boolean uc = false;
      if (noClip) {
        idxp = firstChanged;
      } else if (indexed) {
        uc = true;
      }
      int maxx = w + mapX, maxy = h + mapY, ox = mapX - destX, oy = mapY - destY;
      for (;;) {
        int index;
        if (uc) {
          if (idxp == changedCount) break;
          index = changedList[idxp++];
        } else {
          if (idxp < 0) break;
          index = idxp;
          idxp = nextLink[idxp];
        }
        fxv = packed[index];
        fxp = fxv >> 17;
        fyp = (short) (fxv >> 1) >> 1;
        Sprite spr;
        if (fxp < maxx && fyp < maxy) {
          int face = fxv & 3;
          if ((spr = sprites[index]) != null &&
              mapX < fxp + spr.frameWidth(face) && mapY < fyp + spr.frameHeight(face)) {
            spr.draw(g, fxp - spr.offsetX(face) - ox, fyp - spr.offsetY(face) - oy, face);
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
    changedList = null;
    changedCount = 0;
    changedFlag = false;
    if (num <= 0) return;
    sprites = new Sprite[num];
    packed = new int[num];
    nextLink = new short[num];
    for (int i = 0; i < num - 1; i++) {
      nextLink[i] = (short)(i + 1);
    }
    nextLink[num - 1] = -1;
    prevLink = new short[num];
    freeHead = 0;
    if (indexed) {
      changedList = new char[num];
    }
  } // initSprites(int)

  /**
   * Places a sprite on the grid at the given index.
   */
  public final void placeSprite(Sprite spr, int x, int y, int face, int index) {
    // Remember the old sprite rectangle
    int oldx = packed[index];
    int oldxp = oldx >> 17;
    int oldyp = (short) (oldx >> 1) >> 1;
    int oldface = oldx & 0x3;
    Sprite oldspr = sprites[index];
    int oldw = 0, oldh = 0;
    if (oldspr != null) {
      oldw = oldspr.frameWidth(oldface);
      oldh = oldspr.frameHeight(oldface);
    }

    sprites[index] = spr;
    x += spr.offsetX(face);
    y += spr.offsetY(face);
    packed[index] =
        (x << 17) |
        (y << 17) >>> 15 | face;
    if (firstChanged < 0 || firstChanged > index) firstChanged = index;
    if (indexed) {
      boolean foundchange = false;
      for (int i = 0; i < changedCount; ++i)
        if (changedList[i] == index) {
          foundchange = true;
          break;
        }
      if (foundchange) {
        changedFlag = true;
        if (!dirty) {
          // Redraw the old rectangle, clipped to the dirty region.
          int nx = Math.max(oldxp, dirtyX);
          int ny = Math.max(oldyp, dirtyY);
          drawTiled(nx, ny,
               Math.min(oldxp + oldw, dirtyX + width) - nx,
               Math.min(oldyp + oldh, dirtyY + height) - ny);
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
    index = freeHead;
    freeHead = nextLink[index];
    if (firstUsed < 0) {
      firstUsed = index;
    } else
      nextLink[lastUsed] = (short)index;
    nextLink[index] = -1;
    prevLink[index] = (short)lastUsed;
    lastUsed = index;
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
