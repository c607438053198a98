/**
 * Filters a fixed list of item ids down to the enabled ones, keeping parallel arrays of
 * selectability and left and right soft-key ids for the visible entries, and a cursor position
 * into that filtered list. The constructor and each setEnabled or setSelectable call rebuild the
 * filtered arrays and then reselect the previously current item by id, so the cursor follows that
 * item or falls back to the first entry when it is hidden. The source arrays are held by reference
 * and must all have the same length.
 */
public final class SelectionList {
    private short[] items;
    private boolean[] enabled;
    private boolean[] selectable;
    private short[] leftSoftKeys;
    private short[] rightSoftKeys;
    short[] activeItems;
    private boolean[] activeSelectable;
    short[] activeLeftSoftKeys;
    short[] activeRightSoftKeys;
    short position;

    public SelectionList(short[] items, short[] leftSoftKeys, short[] rightSoftKeys, boolean[] enabled, boolean[] selectable, short selected) {
        this.items = items;
        this.leftSoftKeys = leftSoftKeys;
        this.rightSoftKeys = rightSoftKeys;
        this.enabled = enabled;
        this.selectable = selectable;
        rebuild();
        selectItem(selected);
    }

    /**
     * Matches by id, not index; when the id is not visible, the position becomes 0 and false is
     * returned.
     */
    public final boolean selectItem(short selected) {
        short index = -1;
        for (short i = 0; i < activeItems.length; i++) {
            if (activeItems[i] == selected) {
                index = i;
                break;
            }
        }
        position = (index != -1) ? index : 0;
        return index != -1;
    }

    public final boolean isFirst() {
        return position == 0;
    }

    public final boolean isLast() {
        return position == activeItems.length - 1;
    }

    public final short current() {
        // An empty or not yet built list gives -1, which is what the constructor's first rebuild
        // sees.
        return (activeItems == null || activeItems.length == 0) ? -1 : activeItems[position];
    }

    public final void setEnabled(short item, boolean enabled) {
        // item must be one of the ids; indexOf returns -1 otherwise and the array write throws.
        short index = indexOf(item);
        this.enabled[index] = enabled;
        rebuild();
    }

    public final void setSelectable(short item, boolean selectable) {
        short index = indexOf(item);
        this.selectable[index] = selectable;
        rebuild();
    }

    public final boolean isSelectable() {
        return (activeSelectable != null && activeSelectable.length != 0) && activeSelectable[position];
    }

    private void rebuild() {
        // The current id is taken before the arrays are refilled so the selection can be restored;
        // with items {5,6,7}, enabled {true,false,true} and 7 current, the filtered list becomes
        // {5,7} at position 1.
        short selected = current();
        boolean[] availability = enabled;
        short size = 0;
        for (short i = 0; i < availability.length; i++) {
            if (availability[i]) {
                size++;
            }
        }

        // The arrays are replaced only when the visible count changes; otherwise they are
        // overwritten in place, so a held reference sees the new contents.
        if (activeItems == null || activeItems.length != size) {
            activeItems = new short[size];
        }
        if (activeSelectable == null || activeSelectable.length != size) {
            activeSelectable = new boolean[size];
        }
        if (activeLeftSoftKeys == null || activeLeftSoftKeys.length != size) {
            activeLeftSoftKeys = new short[size];
        }
        if (activeRightSoftKeys == null || activeRightSoftKeys.length != size) {
            activeRightSoftKeys = new short[size];
        }

        short output = 0;
        for (short i = 0; i < items.length; i++) {
            if (enabled[i]) {
                activeItems[output] = items[i];
                activeSelectable[output] = selectable[i];
                activeLeftSoftKeys[output] = leftSoftKeys[i];
                activeRightSoftKeys[output] = rightSoftKeys[i];
                output++;
            }
        }
        selectItem(selected);
    }

    private short indexOf(short item) {
        // Returns the first matching index, or -1.
        short idx = -1;
        for (short i = 0; i < items.length; i++) {
            if (items[i] == item) {
                idx = i;
                break;
            }
        }
        return idx;
    }
}
