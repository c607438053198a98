public final class SelectionList {
    private short[] keys;
    private boolean[] enabled;
    private boolean[] flags;
    private short[] values;
    private short[] extras;
    short[] activeKeys;
    private boolean[] activeFlags;
    short[] activeValues;
    short[] activeExtras;
    short position;

    public SelectionList(short[] keys, short[] values, short[] extras, boolean[] enabled, boolean[] flags, short selected) {
        this.keys = keys;
        this.values = values;
        this.extras = extras;
        this.enabled = enabled;
        this.flags = flags;
        rebuild();
        selectKey(selected);
    }

    public final boolean selectKey(short selected) {
        short index = -1;
        for (short i = 0; i < activeKeys.length; i++) {
            if (activeKeys[i] == selected) {
                index = i;
                break;
            }
        }
        position = (short)((index != -1) ? index : 0);
        return index != -1;
    }

    public final boolean isFirst() {
        return position == 0;
    }

    public final boolean isLast() {
        return position == activeKeys.length - 1;
    }

    public final short current() {
        return (activeKeys == null || activeKeys.length == 0) ? -1 : activeKeys[position];
    }

    public final void setEnabled(short key, boolean enabled) {
        short index = indexOf(key);
        this.enabled[index] = enabled;
        rebuild();
    }

    public final void setFlag(short key, boolean flag) {
        short index = indexOf(key);
        this.flags[index] = flag;
        rebuild();
    }

    public final boolean isFlagged() {
        return (activeFlags != null && activeFlags.length != 0) && activeFlags[position];
    }

    private void rebuild() {
        short selected = current();
        boolean[] availability = enabled;
        short size = 0;
        for (short i = 0; i < availability.length; i++) {
            if (availability[i]) {
                size++;
            }
        }

        if (activeKeys == null || activeKeys.length != size) {
            activeKeys = new short[size];
        }
        if (activeFlags == null || activeFlags.length != size) {
            activeFlags = new boolean[size];
        }
        if (activeValues == null || activeValues.length != size) {
            activeValues = new short[size];
        }
        if (activeExtras == null || activeExtras.length != size) {
            activeExtras = new short[size];
        }

        short output = 0;
        for (short i = 0; i < keys.length; i++) {
            if (enabled[i]) {
                activeKeys[output] = keys[i];
                activeFlags[output] = flags[i];
                activeKeys[output] = keys[i];
                activeValues[output] = values[i];
                activeExtras[output] = extras[i];
                output++;
            }
        }
        selectKey(selected);
    }

    private short indexOf(short key) {
        short idx = -1;
        for (short i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                idx = i;
                break;
            }
        }
        return idx;
    }
}
