import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourcePack {

    private static ResourcePack instance;
    private static int loadedPack = -1;
    static int[] entryOffsets;
    private static byte[] packData;
    protected static byte[] entryTypes;
    private static boolean[] flags;
    private static byte[] bitWidths;
    private static short[] scratch;
    private static int dataStart;
    private static StringBuffer nameBuffer = new StringBuffer(8);

    private ResourcePack() {}

    public static Sprite2[] loadSprites(int resId) {
        return loadSprites(resId, null);
    }

    public static Sprite2[] loadSprites(int resId, byte[] frameData) {
        try {
            DataInputStream stream = openStream(resId);
            char imageId = stream.readChar();
            stream.readByte();
            int lenA = stream.readShort() - 4;
            char flags = stream.readChar();
            char lenD = stream.readChar();
            byte[] lenC = new byte[lenA];
            stream.readFully(lenC);
            if (ResourcePack.flags == null) {
                ResourcePack.flags = new boolean[17];
                bitWidths = new byte[10];
                scratch = new short[10];
            }
            int numFrames = lenD & 4095;

            // A cleared header bit means set. Bits 0-2 enable the three field groups
            // (2, 4 and 4 fields); from bit 5 on, one bit per enabled field selects
            // two-byte instead of one-byte values.
            for (int i = 0; i < 16; i++) {
                ResourcePack.flags[i] = (flags >> i & 1) == 0;
            }
            int tmp = 5;
            int cnt = 0;
            for (int t = 0; t < 3; t++) {
                int n = t != 0 ? 4 : 2;
                for (int s = 0; s < n; s++) {
                    bitWidths[cnt++] = (byte) (ResourcePack.flags[t] ? (ResourcePack.flags[tmp++] ? 2 : 1) : 0);
                }
            }
            Sprite2[] soba = new Sprite2[numFrames];
            for (int i = 0; i < numFrames; i++) {
                soba[i] = new Sprite2();
            }
            Sprite2.setImage(soba, imageId, frameData);
            for (int f = 0; f < numFrames; f++) {
                int vOff = 0;
                for (int field = 0; field < scratch.length; field++) {
                    int b = bitWidths[field] - 1;
                    int v = 0;
                    if (b >= 0) {
                        int base = vOff + (f << b);
                        if (b == 0) {
                            v = lenC[base];
                            if (field <= 1 || field == 6 || field == 7) {
                                v = v;
                            } else {
                                v &= 255;
                            }
                        } else {
                            v = (lenC[base] & 255) << 8 | lenC[base + 1] & 255;
                        }
                        vOff = base + ((numFrames - f) << b);
                    }
                    scratch[field] = (short) v;
                }
                soba[f].setData(scratch);
            }
            return soba;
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

    public static Image loadImage(int resId, byte[] d) {
        Image image = null;
        loadPack(resId);
        int id = resId & 1023;
        int start = offsetOf(id);
        swapPalette(packData, start, d);
        image = createImage(packData, start, entryOffsets[id]);
        swapPalette(packData, start, d);
        return image;
    }

    // Exchanges the bytes of the PNG's PLTE chunk with the given palette.
    private static void swapPalette(byte[] data, int offset, byte[] d) {
        if (d != null) {
            DataInputStream DataInputStream = streamOf(data, offset, data.length - offset);
            try {
                DataInputStream DataInputStream2 = DataInputStream;
                DataInputStream.skip(8L);
                dataStart = 8;
                int dataLen = -1;
                while (true) {
                    int block = DataInputStream2.readInt();
                    int types = DataInputStream2.readInt();
                    dataStart += 8;
                    if (1347179589 == types) {
                        dataLen = block;
                        break;
                    }
                    if (1229278788 == types) {
                        break;
                    }
                    DataInputStream2.skip(4 + block);
                    dataStart += 4 + block;
                }
                if (dataLen != -1) {
                    for (int j = 0, idx = offset + dataStart; j < d.length; j++) {
                        byte byte2 = data[idx];
                        data[idx++] = d[j];
                        d[j] = byte2;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static byte[] readBytes(int resId) {
        loadPack(resId);
        int id = resId & 1023;
        byte[] array2 = new byte[entryOffsets[id]];
        System.arraycopy(packData, offsetOf(id), array2, 0, array2.length);
        return array2;
    }

    public static DataInputStream openStream(int resId) {
        loadPack(resId);
        int id = resId & 1023;
        return streamOf(packData, offsetOf(id), entryOffsets[id]);
    }

    private static int offsetOf(int resId) {
        int n = 0;
        while (--resId >= 0) {
            n += entryOffsets[resId];
        }
        return n;
    }

    private static void loadPack(int resId) {
        if ((resId = resId >> 10) != 0) {
            if (resId != loadedPack) {
                readPack(null);
                if (resId > 0) {
                    try {
                        StringBuffer stringBuffer;
                        (stringBuffer = nameBuffer).setLength(0);
                        stringBuffer.append('/');
                        stringBuffer.append("RP");
                        stringBuffer.append(resId);
                        stringBuffer.append(".rp");
                        String string = stringBuffer.toString();
                        if (instance == null) {
                            instance = new ResourcePack();
                        }
                        DataInputStream DataInputStream;
                        readPack(DataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(string)));
                        DataInputStream.close();
                    } catch (Exception e) {
                    }
                }
                loadedPack = resId;
            }
        }
    }

    private static boolean readPack(DataInputStream DataInputStream) {
        entryOffsets = null;
        entryTypes = null;
        packData = null;
        if (DataInputStream == null) {
            loadedPack = -1;
            return false;
        }
        loadedPack = 0;
        try {
            int width = ((DataInputStream.read() & 1) + 1) << 1;
            char numEntries = DataInputStream.readChar();
            byte[] data = new byte[numEntries * width];
            DataInputStream.readFully(data);
            entryOffsets = new int[numEntries];
            for (int n = 0, i = 0; i < numEntries; i++) {
                for (int n3 = width - 1; n3 >= 0; n3--) {
                    entryOffsets[i] |= (0xFF & data[n++]) << (n3 << 3);
                }
            }

            entryTypes = new byte[numEntries];

            DataInputStream.readFully(entryTypes);
            packData = new byte[DataInputStream.readInt()];
            DataInputStream.readFully(packData);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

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
