package ctrip.android.basebusiness.ui.wheel;

/**
 * The items of a WheelPickerView. The wheel shows each item's toString().
 */
public interface WheelAdapter {
    Object getItem(int index);

    int getItemsCount();

    /**
     * The index of the item equal to o, or -1 if there is none.
     */
    int indexOf(Object o);
}
