/* Stand-in for PickerView's IPickerViewData (com.contrarywind:Android-PickerView): an item that names its own wheel text. */
package com.bigkoo.pickerview.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
