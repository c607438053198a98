/*
 * Breaks a string into lines that fit a pixel width using GameCanvas2's character widths, storing
 * each line as a start offset and a length. draw then renders only lines that fall inside the
 * current clip, with an optional font and its colour. wrap must run before draw, getLineCount or
 * getLines, since only wrap sets the spans. replaceAll is a standalone helper for filling tokens
 * in message text.
 */
import javax.microedition.lcdui.Graphics;

public final class WrappedText
{
  private String text;
  private int width;
  private int fontHeight;
  private int lineSpacing;
  /**
   * Pairs of start offset and length into text, one pair per line.
   */
  private short[] lineSpans;
  private byte font;
  private int scrollOffset;
  /**
   * Points where a line may break; a space there is dropped, while the other two stay at the end
   * of the line.
   */
  private static final char[] breakChars = { ' ', '@', '-' };
  private char[] wrapChars;
	
	
  public WrappedText()
  {
     this.text = null;
     this.lineSpacing = 0;
     this.fontHeight = 0;
     this.width = 0;
     this.scrollOffset = 0;
     this.lineSpans = null;
     this.font = -1;
     this.wrapChars = breakChars;
  }
	
  /**
   * Anchors lines at x, the middle of the wrap width or its right edge according to flags, and
   * skips lines wholly above the clip: y 10, clipY 50 and line height 12 skip three lines and
   * start at 46. Drawing stops once a line starts below the clip.
   */
  public final void draw(Graphics g, int x, int y, int flags)
  {
     if (this.text != null)
     {
        // -1 means keep the font and colour already set.
        if (this.font != -1)
        {
           GameCanvas2.instance.setFont(this.font);
           g.setColor(GameCanvas2.textColor(this.font));
        }
        
        int lineY = y;
        int lineX;
        if ((flags & Graphics.HCENTER) == Graphics.HCENTER)
        {
           lineX = x + (this.width >> 1);
        } else if ((flags & Graphics.RIGHT) == Graphics.RIGHT)
        {
          lineX = x + this.width;
        } else
        {
          lineX = x;
        }
        
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        int lineHeight = getLineHeight();
        int clipBottom = clipY + clipHeight;
        int skipped = 0;
        int spanIdx;
        if (y < clipY)
        {
           skipped = (clipY - y) / lineHeight;
           lineY += skipped * lineHeight;
        }
        
        // each line takes two entries: start offset and length
        spanIdx = skipped << 1;
        for (int spanCount = this.lineSpans.length; (spanIdx < spanCount) && (lineY <= clipBottom); spanIdx += 2)
        {
           short start = this.lineSpans[spanIdx];
           short len;
           // Empty lines draw nothing but still advance the position.
           if ((len = this.lineSpans[(spanIdx + 1)]) > 0)
              GameCanvas2.instance.drawSpan(g, this.text, start, len, lineX, lineY, flags);
           lineY += lineHeight;
        }
     }
  }
	
  /**
   * Returns the line count. fontHeight comes from the font currently set on GameCanvas2, not from
   * the font argument, which is only stored for draw. The first pass only counts lines so the span
   * array can be sized exactly.
   */
  public final int wrap(String text, int width, byte font)
  {
     this.text = text;
     this.width = width;
     int length = text.length();
     this.fontHeight = GameCanvas2.instance.getFontHeight();
     short[] spans = null;
     // first pass counts the lines, second pass fills in the spans
     for (int pass = 0; pass < 2; pass++)
     {
        int idx = 0;
        int start = 0;
        while (start < length)
        {
           int end = start;
           boolean hardBreak = false;
           int cumWidth;
           for (cumWidth = 0; (cumWidth <= width) && (end < length); end++)
           {
              char c = text.charAt(end);
              int cw;
              // A space at the start of a line is skipped and not counted.
              if ((start == end) && (c == ' '))
              {
                 start++;
                 end++;
                 if (end == length) break;
                 c = text.charAt(end);
              }
              // A newline or carriage return ends the line, and hardBreak makes the next line
              // start after it.
              if ((c == '\n') || (c == '\r'))
              {
                 hardBreak = true;
                 break;
              }
              cw = GameCanvas2.instance.charWidth(c);
              if (cumWidth + cw > width) break;
              cumWidth += cw;
           }
           // An overflowing line is cut at the last break char at or before end that lies past
           // start, dropping it if it is a space. With room for four one-pixel chars, "ab cd"
           // splits into "ab" and "cd". With no such char the word is cut at the width.
           if (!hardBreak && (end < length))
           {
              int mostRecent = -1;
              for (int i = 0; i < this.wrapChars.length; i++)
              {
                 mostRecent = Math.max(text.lastIndexOf(this.wrapChars[i], end), mostRecent);
              }
              if ((mostRecent != -1) && (mostRecent > start) && (mostRecent < end))
              {
                 end = mostRecent;
                 if (text.charAt(end) == ' ')
                    hardBreak = true;
                 else
                    end++;
              }
           }
           if (spans != null)
           {
              spans[idx] = ((short)start);
              spans[(idx + 1)] = ((short)(end - start));
           }
           idx += 2;
           start = end + (hardBreak ? 1 : 0);
        }
        if (spans == null)
        {
           spans = new short[idx];
        }
     }
     this.lineSpans = spans;
     this.font = font;
     if (this.font != -1) this.scrollOffset = 0;
     return this.lineSpans.length >> 1;
  }

  public final void setLineSpacing(int spacing)
  {
     this.lineSpacing = spacing;
  }
	
  public final int getLineCount()
  {
     return this.lineSpans.length >> 1;
  }
	
  public final int getLineHeight()
  {
     return this.fontHeight + this.lineSpacing;
  }
	
  /**
   * Replaces every occurrence, resuming the search just after each inserted replacement so text
   * that contains the pattern is not scanned again.
   */
  public static void replaceAll(StringBuffer sb, String pattern, String replacement)
  {
     int rlen = replacement.length();
     int plen = pattern.length();
     int fromIdx = sb.toString().indexOf(pattern);
     while (fromIdx != -1) {
        sb.delete(fromIdx, fromIdx + plen);
        sb.insert(fromIdx, replacement);
        fromIdx += rlen;
        int relativeIdx = sb.toString().substring(fromIdx).indexOf(pattern);
        fromIdx = (relativeIdx == -1 ? -1 : fromIdx + relativeIdx);
     }
  }
	
  public final String[] getLines()
  {
     String[] lines = new String[this.lineSpans.length >> 1];
     for (int i = 0; i < lines.length; i++)
     {
        lines[i] = this.text.substring(this.lineSpans[(2 * i)], this.lineSpans[(2 * i)] + this.lineSpans[(2 * i + 1)]);
     }
     return lines;
  }
}
