/*
 * Loads resources from pack files named /RP<n>.rp, keeping one pack in memory at a time. A
 * resource id carries the pack number above bit 10 and the entry index in its low 10 bits, so 2052
 * means entry 4 of pack 2. loadPack swaps packs when needed, and offsetOf finds an entry by
 * summing the sizes before it. The public methods return an entry's bytes, a stream over it, a PNG
 * image with an optional palette exchange, or a Sprite2 array decoded from a column-wise field
 * table.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourcePack {

    /**
     * Used only to reach getResourceAsStream through a class.
     */
    private static ResourcePack instance;
    /**
     * Pack number currently loaded; -1 when none is loaded.
     */
    private static int loadedPack = -1;
    /**
     * Byte length of each entry, in pack order.
     */
    static int[] entrySizes;
    private static byte[] packData;
    protected static byte[] entryTypes;
    private static boolean[] flags;
    /**
     * Byte width of each sprite field, 0, 1 or 2; reused across loadSprites calls, as are flags
     * and scratch.
     */
    private static byte[] fieldWidths;
    private static short[] scratch;
    /**
     * Offset from the PNG start to the palette chunk data, left by swapPalette.
     */
    private static int dataStart;
    private static StringBuffer nameBuffer = new StringBuffer(8);

    private ResourcePack() {}

    public static Sprite2[] loadSprites(int resId) {
        return loadSprites(resId, null);
    }

    /**
     * Reads a sprite header: an image id, a skipped byte, a length from which four is taken,
     * layout flags, and a count whose low 12 bits give the frame count. It then decodes ten fields
     * per frame into scratch and passes them to each Sprite2. Any failure returns null.
     */
    public static Sprite2[] loadSprites(int resId, byte[] palette) {
        try {
            DataInputStream stream = openStream(resId);
            char imageId = stream.readChar();
            stream.readByte();
            int dataLength = stream.readShort() - 4;
            // This local shadows the static flags array, hence the class-qualified uses below.
            char flags = stream.readChar();
            char count = stream.readChar();
            byte[] data = new byte[dataLength];
            stream.readFully(data);
            if (ResourcePack.flags == null) {
                ResourcePack.flags = new boolean[17];
                fieldWidths = new byte[10];
                scratch = new short[10];
            }
            int numFrames = count & 4095;

            // A cleared header bit means set. Bits 0-2 enable the three field groups
            // (2, 4 and 4 fields); from bit 5 on, one bit per enabled field selects
            // two-byte instead of one-byte values.
            for (int i = 0; i < 16; i++) {
                ResourcePack.flags[i] = (flags >> i & 1) == 0;
            }
            // Width bits are consumed only by enabled groups, so they follow on from one another
            // starting at bit 5.
            int widthBit = 5;
            int fieldIndex = 0;
            for (int group = 0; group < 3; group++) {
                int groupSize = group != 0 ? 4 : 2;
                for (int s = 0; s < groupSize; s++) {
                    fieldWidths[fieldIndex++] = (byte) (ResourcePack.flags[group] ? (ResourcePack.flags[widthBit++] ? 2 : 1) : 0);
                }
            }
            Sprite2[] sprites = new Sprite2[numFrames];
            for (int i = 0; i < numFrames; i++) {
                sprites[i] = new Sprite2();
            }
            Sprite2.setImage(sprites, imageId, palette);
            // Each field is stored as a column of numFrames values: frame f of a column starting
            // at vOff sits at vOff + f*width, and the next column starts numFrames*width later.
            // With 3 frames and a 2-byte first field, frame 1 reads bytes 2 and 3 and the second
            // field starts at byte 6. Absent fields read as 0 and take no space.
            for (int f = 0; f < numFrames; f++) {
                int vOff = 0;
                for (int field = 0; field < scratch.length; field++) {
                    int b = fieldWidths[field] - 1;
                    int v = 0;
                    if (b >= 0) {
                        int base = vOff + (f << b);
                        if (b == 0) {
                            v = data[base];
                            // One-byte values are sign-extended for fields 0, 1, 6 and 7 and
                            // unsigned for the rest; two-byte values are read big-endian.
                            if (field > 1 && field != 6 && field != 7) {
                                v &= 255;
                            }
                        } else {
                            v = (data[base] & 255) << 8 | data[base + 1] & 255;
                        }
                        vOff = base + ((numFrames - f) << b);
                    }
                    scratch[field] = (short) v;
                }
                sprites[f].setData(scratch);
            }
            return sprites;
        } catch (Exception e) {
            return null;
        }
    }

    private static Image createImage(byte[] data, int offset, int length) {
        try {
            return Image.createImage(streamOf(data, offset, length));
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadImage(int resId) {
        return loadImage(resId, null);
    }

    /**
     * Builds the image straight from the pack bytes. With a palette, the palette data is exchanged
     * before decoding and exchanged back afterwards, which restores both the pack and the caller's
     * array.
     */
    public static Image loadImage(int resId, byte[] palette) {
        Image image = null;
        loadPack(resId);
        int entry = resId & 1023;
        int start = offsetOf(entry);
        swapPalette(packData, start, palette);
        image = createImage(packData, start, entrySizes[entry]);
        swapPalette(packData, start, palette);
        return image;
    }

    // Exchanges the bytes of the PNG's PLTE chunk with the given palette.
    private static void swapPalette(byte[] data, int offset, byte[] palette) {
        // Walks PNG chunks after the 8-byte signature, adding 8 header bytes and then the data
        // plus 4 CRC bytes per chunk to dataStart. The walk stops at the palette chunk or at the
        // other listed chunk type, and only the first case swaps, writing palette.length bytes
        // from the chunk data on. Read errors are ignored.
        if (palette != null) {
            DataInputStream in = streamOf(data, offset, data.length - offset);
            try {
                in.skip(8L);
                dataStart = 8;
                int paletteLength = -1;
                while (true) {
                    int chunkLength = in.readInt();
                    int chunkType = in.readInt();
                    dataStart += 8;
                    if (1347179589 == chunkType) {
                        paletteLength = chunkLength;
                        break;
                    }
                    if (1229278788 == chunkType) {
                        break;
                    }
                    in.skip(4 + chunkLength);
                    dataStart += 4 + chunkLength;
                }
                if (paletteLength != -1) {
                    for (int j = 0, idx = offset + dataStart; j < palette.length; j++) {
                        byte swapped = data[idx];
                        data[idx++] = palette[j];
                        palette[j] = swapped;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a fresh copy of the entry's bytes.
     */
    public static byte[] readBytes(int resId) {
        loadPack(resId);
        int entry = resId & 1023;
        byte[] bytes = new byte[entrySizes[entry]];
        System.arraycopy(packData, offsetOf(entry), bytes, 0, bytes.length);
        return bytes;
    }

    public static DataInputStream openStream(int resId) {
        loadPack(resId);
        int entry = resId & 1023;
        return streamOf(packData, offsetOf(entry), entrySizes[entry]);
    }

    /**
     * Entries lie back to back, so sizes 10, 20 and 5 put entry 2 at offset 30.
     */
    private static int offsetOf(int entry) {
        int n = 0;
        while (--entry >= 0) {
            n += entrySizes[entry];
        }
        return n;
    }

    /**
     * Pack 0 in an id means the loaded pack is used as it is. Any other number that differs from
     * the loaded one clears the current pack, and a positive one is then read from its file;
     * loadedPack takes the number even if the read fails.
     */
    private static void loadPack(int resId) {
        if ((resId = resId >> 10) != 0) {
            if (resId != loadedPack) {
                readPack(null);
                if (resId > 0) {
                    try {
                        nameBuffer.setLength(0);
                        nameBuffer.append('/');
                        nameBuffer.append("RP");
                        nameBuffer.append(resId);
                        nameBuffer.append(".rp");
                        String name = nameBuffer.toString();
                        if (instance == null) {
                            instance = new ResourcePack();
                        }
                        DataInputStream in;
                        readPack(in = new DataInputStream(instance.getClass().getResourceAsStream(name)));
                        in.close();
                    } catch (Exception e) {
                    }
                }
                loadedPack = resId;
            }
        }
    }

    /**
     * Clears the current pack, then reads from the stream: a header byte whose low bit picks 2- or
     * 4-byte big-endian entry sizes, a char entry count, the sizes, one type byte per entry, and
     * an int length followed by the data. Returns false on null or on error.
     */
    private static boolean readPack(DataInputStream in) {
        entrySizes = null;
        entryTypes = null;
        packData = null;
        if (in == null) {
            loadedPack = -1;
            return false;
        }
        loadedPack = 0;
        try {
            // A low bit of 0 gives width 2; a low bit of 1 gives width 4.
            int width = ((in.read() & 1) + 1) << 1;
            char numEntries = in.readChar();
            byte[] data = new byte[numEntries * width];
            in.readFully(data);
            entrySizes = new int[numEntries];
            for (int n = 0, i = 0; i < numEntries; i++) {
                for (int byteIndex = width - 1; byteIndex >= 0; byteIndex--) {
                    entrySizes[i] |= (0xFF & data[n++]) << (byteIndex << 3);
                }
            }

            entryTypes = new byte[numEntries];

            in.readFully(entryTypes);
            packData = new byte[in.readInt()];
            in.readFully(packData);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Frees the loaded pack; the next access reads its file again.
     */
    public static void unload() {
        readPack(null);
    }

    public static Frame loadFrame(int resId) {
        return Frame.load(resId);
    }

    private static DataInputStream streamOf(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

}
