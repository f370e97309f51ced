/*
 * Renders text with a bitmap font. encodeText turns each character into a signed byte code, and
 * drawRange walks those codes, copying each glyph's pixels from the font sheet into a
 * 16-pixel-wide ARGB buffer that drawClipped hands to drawRGB. The font sheet is loaded once from
 * /img/fonts.pipo. With a null Graphics the same walk only adds up advances, which is how every
 * measuring method works. drawWrapped adds word wrapping by measuring each word before drawing it,
 * and the buffers, font data and lineY are static and shared by all calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
    /**
     * A character's position here is its glyph index: it selects the entries of glyphTops,
     * glyphHeights and glyphWidths and the cell in fontData. encodeText takes the first match of a
     * linear search.
     */
    private static final char[] charTable
            = new char[]{'a', '\u1ea4', '\u1ec3', 'l', '\u01a1', '\u00da', '2', ':', '\u1eef', '\u00e1',
            '\u1ea6', '\u00ca', 'L', '\u1edb', '\u00d9', '3', ';', '\u1eee', '\u00e0', '\u1eac', '\u1ebe', 'm',
            '\u1edd', '\u1ee4', '4', '{', '\u00f5', '\u1ea1', '\u1ea8', '\u1ec0', 'M', '\u1ee3', '\u1ee6', '5', '}',
            '\u00d5', '\u1ea3', 'b', '\u1ec6', 'n', '\u1edf', '\u01b0', '6', '[', '\u1ed7', 'A', 'B', '\u1ec2', 'N',
            '\u01a0', '\u1ee9', '7', ']', '\u1ed6', '\u00c1', 'c', 'f', 'o', '\u1eda', '\u1eeb', '8', '<', '\u1ee1',
            '\u00c0', 'C', 'F', '\u00f3', '\u1edc', '\u1ef1', '9', '>', '\u1ee0', '\u1ea0', 'd', 'g', '\u00f2',
            '\u1ee2', '\u1eed', '!', ',', '\u0129', '\u1ea2', 'D', 'G', '\u1ecd', '\u1ede', '\u01af', '@', '.',
            '\u0128', '\u0103', '\u0111', 'h', '\u1ecf', 'p', '\u1ee8', '#', '|', '\u1ef5', '\u1eaf', '\u0110', 'H',
            'O', 'P', '\u1eea', '$', '\\', '\u00fd', '\u1eb1', 'e', 'i', '\u00d3', 'q', '\u1ef0', '%', '`', '\u1ef3',
            '\u1eb7', '\u00e9', '\u00ed', '\u00d2', 'Q', '\u1eec', '^', '~', '\u1ef7', '\u1eb3', '\u00e8', '\u00ec',
            '\u1ecc', 'r', 'v', '&', '\u00e3', '\u1ef9', '\u0102', '\u1eb9', '\u1ecb', '\u1ece', 'R', 'V', '*',
            '\u00c3', '\u1ef4', '\u1eae', '\u1ebb', '\u1ec9', '\u00f4', 's', 'w', '(', '\u1eb5', '\u00dd', '\u1eb0',
            'E', 'I', '\u1ed1', 'S', 'W', ')', '\u1eb4', '\u1ef2', '\u1eb6', '\u00c9', '\u00cd', '\u1ed3', 't', 'x',
            '-', '\u1eab', '\u1ef6', '\u1eb2', '\u00c8', '\u00cc', '\u1ed9', 'T', 'X', '_', '\u1eaa', '\u1ef8',
            '\u00e2', '\u1eb8', '\u1eca', '\u1ed5', 'u', 'y', '+', '\u1ebd', '\u00c8', '\u1ea5', '\u1eba', '\u1ec8',
            '\u00d4', '\u00fa', 'Y', '=', '\u1ebc', '\u00c8', '\u1ea7', '\u00ea', 'j', '\u1ed0', '\u00f9', 'z', '\'',
            '\u1ec5', '\u00c8', '\u1ead', '\u1ebf', 'J', '\u1ed2', '\u1ee5', 'Z', '"', '\u1ec4', '\u00c8', '\u1ea9',
            '\u1ec1', 'k', '\u1ed8', '\u1ee7', '0', '?', '\u0169', '\u00c8', '\u00c2', '\u1ec7', 'K', '\u1ed4', 'U',
            '1', '/', '\u0168', '\u00c8'};
    /**
     * Font sheet with one byte per pixel, laid out as 16x16-pixel cells, nine cells per sheet row,
     * so one pixel row is 144 bytes. A byte of 1 is drawn in the primary colour, 2 in the
     * secondary, and anything else as transparent. It stays null until the first draw or measure.
     */
    private static byte[] fontData
            = null;
    /**
     * First pixel row of each glyph inside its 16-row cell; rows above it are neither read nor
     * drawn.
     */
    private static final int[] glyphTops
            = new int[]{5, 1, 1, 3, 5, 1, 3, 5, 2, 2, 0, 0, 3, 2, 0, 3, 5, 0, 2, 0, 0, 5, 2, 3, 3, 3, 2,
            5, 0, 0, 3, 5, 0, 3, 3, 0, 2, 3, 0, 5, 2, 5, 3, 3, 0, 3, 3, 0, 3, 3, 2, 3, 3, 0, 0, 5, 3, 5, 0, 2, 3, 5, 2,
            0, 3, 3, 2, 0, 5, 3, 5, 0, 3, 3, 5, 2, 3, 2, 3, 11, 2, 0, 3, 3, 5, 0, 3, 0, 11, 0, 2, 3, 3, 2, 5, 0, 3, 3,
            5, 0, 3, 3, 3, 3, 0, 3, 3, 2, 0, 5, 3, 0, 5, 3, 3, 3, 2, 2, 2, 2, 0, 3, 0, 6, 7, 2, 0, 2, 2, 3, 5, 5, 3, 2,
            2, 0, 5, 3, 0, 3, 3, 6, 0, 3, 0, 2, 2, 2, 5, 5, 3, 0, 0, 0, 3, 3, 0, 3, 3, 3, 0, 0, 0, 0, 0, 0, 3, 5, 8, 0,
            0, 0, 0, 0, 2, 3, 3, 10, 0, 0, 2, 3, 3, 0, 5, 5, 5, 2, 100, 0, 0, 0, 0, 2, 3, 6, 0, 100, 0, 2, 3, 0, 2, 5,
            0, 0, 100, 2, 0, 3, 0, 5, 3, 0, 0, 100, 0, 0, 3, 0, 2, 3, 3, 2, 100, 0, 2, 3, 0, 3, 3, 3, 0, 100};
    /**
     * Number of pixel rows drawn for each glyph, counted from its top row.
     */
    private static final int[] glyphHeights
            = new int[]{7, 11, 11, 9, 7, 11, 9, 7, 10, 10, 12, 12, 9, 10, 12, 9, 9, 12, 10, 14, 12, 7, 10,
            11, 9, 11, 10, 9, 12, 12, 9, 9, 12, 9, 11, 12, 10, 9, 14, 7, 10, 7, 9, 11, 12, 9, 9, 12, 9, 9, 10, 9, 11,
            12, 12, 7, 9, 7, 12, 10, 9, 5, 10, 12, 9, 9, 10, 12, 9, 9, 5, 12, 11, 9, 9, 10, 11, 10, 9, 3, 10, 12, 9, 9,
            9, 12, 9, 12, 1, 12, 10, 9, 9, 10, 9, 12, 9, 11, 9, 12, 9, 9, 9, 9, 12, 10, 9, 12, 12, 7, 9, 12, 9, 11, 9,
            2, 12, 12, 10, 10, 12, 9, 12, 5, 2, 12, 12, 10, 10, 11, 7, 7, 9, 10, 12, 12, 9, 11, 12, 9, 9, 4, 12, 11, 12,
            10, 10, 10, 7, 7, 11, 12, 12, 12, 9, 9, 12, 9, 9, 11, 12, 12, 14, 12, 12, 12, 9, 7, 1, 12, 12, 12, 12, 12,
            12, 9, 9, 1, 12, 12, 10, 11, 11, 12, 7, 9, 5, 10, -100, 12, 12, 12, 12, 10, 9, 4, 12, -100, 12, 10, 11, 12,
            10, 7, 3, 12, -100, 12, 12, 9, 12, 9, 9, 3, 12, -100, 12, 12, 9, 14, 10, 9, 9, 10, -100, 12, 12, 9, 12, 9,
            9, 9, 12, -100};
    /**
     * 16x16 pattern read row-major, used only for glyph index 87. Unlike fontData, a 1 takes the
     * secondary colour and a 2 the primary.
     */
    private static final byte[] glyphStyles
            = new byte[]{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2,
            1, 1, 0, 0, 0, 0, 0, 0, 1, 2, 2, 1, 1, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0, 1, 2, 1, 1, 0, 1, 1, 1, 0, 1, 1, 2, 1,
            0, 0, 1, 2, 1, 0, 1, 1, 2, 2, 2, 1, 2, 1, 2, 2, 1, 0, 1, 2, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1, 1, 2, 1, 1, 2, 1,
            0, 1, 2, 1, 0, 0, 0, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 0, 0, 0, 1, 2, 1, 0, 1, 2, 1, 1, 2, 1, 1, 2, 1, 0,
            0, 0, 1, 2, 1, 0, 1, 2, 1, 1, 2, 1, 1, 2, 1, 0, 0, 0, 1, 2, 1, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 1, 1, 2, 2,
            1, 1, 2, 1, 0, 0, 1, 2, 1, 0, 1, 2, 2, 2, 1, 2, 2, 2, 1, 1, 0, 0, 1, 2, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 2,
            1, 0, 0, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0};
    /**
     * ARGB pixels of that pattern, rebuilt on each draw of it. A 0 is a fully transparent pixel
     * because drawRGB processes alpha.
     */
    private static int[] cellBuffer
            = new int[256];
    /**
     * Columns drawn for each glyph. The advance adds one gap pixel to this.
     */
    private static final int[] glyphWidths
            = new int[]{5, 7, 5, 1, 6, 7, 5, 1, 7, 5, 7, 6, 6, 6, 7, 5, 1, 9, 5, 7, 6, 9, 6, 7, 5, 3, 5, 5,
            7, 6, 7, 6, 7, 5, 3, 7, 5, 5, 6, 5, 6, 7, 5, 2, 5, 7, 6, 6, 7, 8, 7, 5, 2, 7, 7, 4, 4, 5, 8, 7, 5, 5, 6, 7,
            7, 5, 5, 8, 7, 5, 5, 8, 7, 5, 5, 5, 8, 7, 1, 1, 4, 7, 7, 7, 5, 8, 9, 11, 1, 4, 5, 6, 5, 5, 5, 9, 7, 1, 5, 5,
            8, 7, 7, 6, 9, 5, 3, 5, 5, 5, 1, 7, 5, 9, 9, 2, 5, 5, 5, 2, 7, 7, 9, 5, 6, 5, 5, 5, 2, 7, 3, 5, 7, 5, 5, 7,
            5, 1, 7, 7, 7, 5, 7, 7, 7, 5, 3, 5, 5, 9, 3, 6, 7, 7, 6, 1, 5, 6, 11, 3, 7, 7, 7, 6, 2, 5, 3, 5, 3, 5, 7, 7,
            6, 2, 5, 7, 7, 7, 7, 7, 5, 6, 1, 5, 5, 5, 5, 5, -100, 5, 16, 2, 7, 5, 7, 6, 6, -100, 5, 5, 2, 7, 5, 5, 1, 5,
            -100, 5, 5, 5, 7, 5, 7, 3, 6, -100, 5, 5, 5, 7, 5, 5, 5, 5, -100, 7, 5, 7, 7, 7, 3, 3, 7, -100};
    /**
     * This is also the index that encodeText gives a character not in charTable. drawRange turns
     * that index into a 3-pixel blank, and drawWrapped treats it as a word break.
     */
    private static final int charCount
            = charTable.length;
    /**
     * 16x16 ARGB staging buffer for font-sheet glyphs, written row-major with 16 ints per row.
     */
    private static int[] rowBuffer
            = new int[256];
    /**
     * Reset to 0 by drawWrapped and then set to the y of the line it is leaving, or to the y of
     * the line it ends on when the trailing word fits.
     */
    public static int lineY
            = 0;
    /**
     * Class object used for the resource lookup, filled on first use through loadClass.
     */
    private static Class selfClass;

    /**
     * Runs drawRange with no Graphics, so nothing is drawn. The returned width is the same one a
     * draw would give.
     */
    private static final int measureRange(final byte[] text, final int primaryColor, final int secondaryColor, final int start, final int count) {
        return drawRange(null, 0, 0, text, primaryColor, secondaryColor, start, count);
    }

    /**
     * Sizes fontData from available() and fills it with a single read call. An IOException is
     * printed and leaves the array as it was allocated.
     */
    private static final void loadFontData() {
        InputStream stream = (selfClass == null
                ? (selfClass = loadClass("unnamed.BitmapFont"))
                : selfClass).getResourceAsStream("/img/fonts.pipo");
        try {
            fontData = new byte[stream.available()];
            stream.read(fontData);
            stream.close();
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
        Runtime.getRuntime().gc();
    }

    /**
     * drawRGB of a w x h block (scanlength 16) cut to the clip, as MIDP devices draw it. Some
     * implementations (MicroEmulator) neither clip drawRGB nor accept pixels off the screen.
     */
    private static void drawClipped(Graphics g, int[] rgb, int offset, int x, int y, int w, int h) {
        // Intersects the block with the clip rectangle. Example: x = -3 with clip x 0 gives left
        // 0, so the source offset moves 3 columns right and 3 fewer columns are drawn.
        int left = Math.max(x, g.getClipX()), top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth()), bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (right > left && bottom > top)
            try {
                // Scanlength stays 16 because both buffers hold 16 ints per row, and (top - y) *
                // 16 skips the rows that were clipped off.
                g.drawRGB(rgb, offset + (top - y) * 16 + (left - x), 16, left, top, right - left, bottom - top, true);
            } catch (ArrayIndexOutOfBoundsException e) {
                // a clip reaching past the screen (a menu by the edge): the pixels off it are dropped
            }
    }

    // draws glyphs[start .. start + count) and returns the width of the last line; a null Graphics only measures
    private static int drawRange(final Graphics g, int x, int y, final byte[] glyphs, int primaryColor, int secondaryColor, final int start, final int count) {
        // This is the advance on the current line. Each line break resets it, so the result is the
        // width of the last line only.
        int totalWidth = 0;
        final int endInt = start + count;
        // The font loads on the first call, whether that call draws or only measures.
        if (fontData == null) {
            loadFontData();
        }
        for (int index = start; index < endInt; ++index) {
            if (glyphs[index] != 127) {
                // Undoes encodeText's offset: table index 0 was stored as -127.
                final int glyphIdx = glyphs[index] + 127;
                // characters missing from the table advance by a blank gap
                int w = 3;
                // Only an unmapped character has index charCount, because encodeText's search
                // stops there.
                if (glyphIdx != charCount) {
                    if (glyphIdx == 87) {
                        // this glyph comes from the built-in 16x16 pattern, not the font sheet
                        if (g != null) {
                            // The pattern is rebuilt on every draw because the colours may differ
                            // between calls.
                            for (int i = 0; i < 16; ++i) {
                                for (int j = 0; j < 16; ++j) {
                                    switch (glyphStyles[(i << 4) + j]) {
                                        case 1: {
                                            cellBuffer[(i << 4) + j] = secondaryColor;
                                            break;
                                        }
                                        case 2: {
                                            cellBuffer[(i << 4) + j] = primaryColor;
                                            break;
                                        }
                                        default: {
                                            cellBuffer[(i << 4) + j] = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            drawClipped(g, cellBuffer, 0, x + totalWidth, y, 16, 16);
                        }
                        // The advance comes from glyphWidths plus one gap pixel, not from the
                        // 16-pixel pattern width.
                        w = glyphWidths[glyphIdx] + 1;
                    } else {
                        // k is one past the last pixel row drawn.
                        final int k = glyphTops[glyphIdx] + glyphHeights[glyphIdx];
                        w = glyphWidths[glyphIdx];
                        // Byte offset of the glyph's top row in the sheet: (glyphIdx % 9) * 16 for
                        // the column, (glyphIdx / 9) * 16 * 144 for the cell row, plus top * 144.
                        // Example: glyphIdx 10 with top t starts at 16 + 2304 + 144t.
                        int l = ((glyphIdx % 9) << 4) + (((glyphIdx / 9) * 9) << 8) + ((glyphTops[glyphIdx] * 9) << 4);
                        if (g != null) {
                            // gx walks pixel rows and gy walks columns, and l moves down one
                            // 144-byte sheet row per pixel row.
                            for (int gx = glyphTops[glyphIdx]; gx < k; ++gx, l += 144) {
                                for (int gy = 0; gy < w; ++gy) {
                                    switch (fontData[l + gy]) {
                                        case 1:
                                            rowBuffer[(gx << 4) + gy] = primaryColor;
                                            break;
                                        case 2:
                                            rowBuffer[(gx << 4) + gy] = secondaryColor;
                                            break;
                                        default:
                                            rowBuffer[(gx << 4) + gy] = 0;
                                            break;
                                    }
                                }
                            }
                        }
                        if (g != null) {
                            // The source offset skips the unwritten rows above the top. Passing
                            // width w means stale columns beyond the glyph are never read.
                            drawClipped(g, rowBuffer, glyphTops[glyphIdx] << 4, x + totalWidth, y + glyphTops[glyphIdx], w, glyphHeights[glyphIdx]);
                        }
                        // One gap pixel follows every font-sheet glyph; the blank advance of 3
                        // gets none.
                        ++w;
                    }
                }
                totalWidth += w;
            } else {
                // Code 127 is a line break: the next glyph goes 17 pixels lower, back at the
                // starting x.
                totalWidth = 0;
                y += 17;
            }
        }
        return totalWidth;
    }

    /**
     * Lays text out word by word within maxWidth and returns the width of the last line. Each word
     * is measured with measureRange before it is drawn.
     */
    private static int drawWrapped(final Graphics g, int x, int y, final byte[] text, final int primaryColor, final int secondaryColor, final int start, final int count, final int maxWidth) {
        int totalWidth = 0;
        int lastBreakIndex = -1;
        final int endInt = count;
        lineY = 0;
        if (fontData == null) {
            loadFontData();
        }
        int index = 0;
        while (index < endInt) {
            // words end at a blank (unmapped) character or a line break
            if (text[index] == charCount - 127 || text[index] == 127) {
                // After the first word, lastBreakIndex points at the character before the break.
                // Each word is therefore taken together with the blank in front of it and measured
                // with that 3-pixel gap.
                final int startIndex = lastBreakIndex + 1;
                final int endIndex = index - 1;
                lastBreakIndex = endIndex;
                final int width;
                // Example: with maxWidth 40, totalWidth 26 and a word measuring 12, the sum 38
                // fits and the word is drawn on the same line. At 16 the sum is 42, so the word
                // moves down a line.
                if ((width = measureRange(text, primaryColor, secondaryColor, startIndex, endIndex - startIndex + 1)) + totalWidth <= maxWidth) {
                    drawRange(g, x + totalWidth, y, text, primaryColor, secondaryColor, startIndex, endIndex - startIndex + 1);
                    if (text[index] == charCount - 127) {
                        totalWidth += width;
                    } else {
                        totalWidth = 0;
                        lineY = y;
                        y += 17;
                        // Skips the line-break code so the next word does not start with it.
                        ++lastBreakIndex;
                    }
                } else {
                    lineY = y;
                    y += 17;
                    // On the new line the word is drawn from startIndex + 1, which leaves out its
                    // leading blank.
                    final int n = startIndex + 1;
                    drawRange(g, x, y, text, primaryColor, secondaryColor, n, endIndex - n + 1);
                    // totalWidth takes the measured width, and that width includes the blank.
                    totalWidth = width;
                    // A line break after the wrapped word also ends its line.
                    if (text[index] == 127) {
                        totalWidth = 0;
                        lineY = y;
                        y += 17;
                        ++lastBreakIndex;
                    }
                }
            }
            ++index;
        }
        // Text ending in a space leaves lastBreakIndex at endInt - 2 with nothing left to draw.
        // Otherwise the trailing word is drawn here.
        if (lastBreakIndex != endInt - 2 || text[endInt - 1] != charCount - 127) {
            // With empty text this range is empty, so nothing is drawn and 0 is returned.
            final int startIndex = lastBreakIndex + 1;
            final int endIndex = endInt - 1;
            final int width;
            if ((width = measureRange(text, primaryColor, secondaryColor, startIndex, endIndex - startIndex + 1)) + totalWidth <= maxWidth) {
                drawRange(g, x + totalWidth, y, text, primaryColor, secondaryColor, startIndex, endIndex - startIndex + 1);
                totalWidth += width;
                lineY = y;
            } else {
                lineY = y;
                y += 17;
                final int n2 = startIndex + 1;
                drawRange(g, x, y, text, primaryColor, secondaryColor, n2, endIndex - n2 + 1);
                totalWidth = width;
            }
        }
        return totalWidth;
    }

    // maps each character to its table index minus 127; '\n' becomes 127
    private static byte[] encodeText(final String text) {
        final byte[] result = new byte[text.length()];
        for (int i = 0; i < result.length; ++i) {
            if (text.charAt(i) != '\n') {
                char ch = text.charAt(i);
                int code = 0;
                // The search ends at charCount when nothing matches, so every unmapped character
                // gets the same code, charCount - 127.
                while (code < charCount && ch != charTable[code]) {
                    ++code;
                }
                result[i] = (byte) (code - 127);
            } else {
                result[i] = 127;
            }
        }
        return result;
    }

    /**
     * Measures the whole string first, then starts drawing half that width left of centerX: a
     * width of 30 at centerX 60 starts at x 45.
     */
    public static void drawCentered(final Graphics g, final String text, final int primaryColor, final int secondaryColor, final int centerX, final int y) {
        final byte[] buf = encodeText(text);
        final int len = text.length();
        drawRange(g, centerX - measureRange(buf, primaryColor, secondaryColor, 0, len) / 2, y, buf, primaryColor, secondaryColor, 0, len);
    }

    /**
     * Draws from x with no wrapping; each '\n' moves 17 pixels down and back to x.
     */
    public static void drawText(final Graphics g, final String text, final int primaryColor, final int secondaryColor, final int x, final int y) {
        drawRange(g, x, y, encodeText(text), primaryColor, secondaryColor, 0, text.length());
    }

    /**
     * Returns drawWrapped's last-line width, and lineY is updated as a side effect.
     */
    public static int drawTextWrapped(final Graphics g, final String text, final int primaryColor, final int secondaryColor, final int x, final int y, final int maxWidth) {
        return drawWrapped(g, x, y, encodeText(text), primaryColor, secondaryColor, 0, text.length(), maxWidth);
    }

    /**
     * Width of the last line of text, measured without drawing.
     */
    public static int textWidth(final String text) {
        return measureRange(encodeText(text), 0, 0, 0, text.length());
    }

    /**
     * Inside this method charCount is the parameter, not the static field. It measures the first
     * charCount characters in one measureRange pass, so it must not exceed the text length.
     */
    public static int measureWrapped(final String text, final int maxWidth, final int charCount) {
        return measureRange(encodeText(text), 0, 0, 0, charCount);
    }

    /**
     * A separator after an empty piece adds nothing, so runs of separators give no empty strings.
     * A separator at the very end still adds an empty final piece: "a&&b&" gives "a", "b", "". An
     * empty value gives an empty array.
     */
    public static String[] split(final String value, final char separator) {
        final Vector parts = new Vector();
        String current = "";
        for (int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) != separator) {
                current = new StringBuffer().append(current).append(value.charAt(i)).toString();
            } else if (current.length() > 0) {
                parts.addElement(current);
                current = "";
            }
            if (i == value.length() - 1) {
                parts.addElement(current);
                current = "";
            }
        }
        final String[] result = new String[parts.size()];
        for (int idx = 0; idx < result.length; ++idx) {
            result[idx] = (String) parts.elementAt(idx);
        }
        return result;
    }

    /**
     * Turns a failed lookup into NoClassDefFoundError, an unchecked error.
     */
    private static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
