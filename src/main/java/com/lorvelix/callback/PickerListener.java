package com.lorvelix.callback;

import com.lorvelix.ui.picker.BasePicker;

/**
 * Told when a picker's choice is made, and when the picker closes without one.
 */
public interface PickerListener {

    void onPicked(BasePicker picker);

    void onDismissed(BasePicker picker);
}
