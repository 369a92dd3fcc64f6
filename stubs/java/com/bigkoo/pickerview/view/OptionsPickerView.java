// Stand-in for Android-PickerView 4.x com.bigkoo.pickerview.view.OptionsPickerView: up to three linked wheels of
// items (shown by toString()); submit reports the three positions.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private int option1;
    private int option2;
    private int option3;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /**
     * This only stores the title for the next show(). The library writes the title straight onto
     * the title view it already holds, but here a dialog that is already open keeps its old title.
     */
    public void setTitleText(String text) {
        mPickerOptions.textContentTitle = text;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    /** Second and third levels are lists per item of the level above; either may be null. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheel1 = wheel2 = wheel3 = null;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        updateWheels();
    }

    @Override
    protected void initWheels(LinearLayout wheels) {
        wheel1 = addWheel(wheels, texts(options1Items), option1, null);
        wheel2 = options2Items == null ? null : addWheel(wheels, texts(level2()), option2, null);
        wheel3 = options3Items == null ? null : addWheel(wheels, texts(level3()), option3, null);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == wheel1) {
                    setSelectOptions(newVal, 0, 0);
                } else if (picker == wheel2) {
                    setSelectOptions(option1, newVal, 0);
                } else {
                    option3 = newVal;
                }
            }
        };
        wheel1.setOnValueChangedListener(listener);
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(listener);
        }
        if (wheel3 != null) {
            wheel3.setOnValueChangedListener(listener);
        }
    }

    @Override
    public void returnData() {
        if (wheel1 != null) {
            option1 = wheel1.getValue();
            option2 = wheel2 == null ? 0 : wheel2.getValue();
            option3 = wheel3 == null ? 0 : wheel3.getValue();
        }
        // Nothing to pick from an empty list.
        if (options1Items == null || options1Items.isEmpty() || mPickerOptions.optionsSelectListener == null) {
            return;
        }
        option1 = Math.min(option1, options1Items.size() - 1);
        mPickerOptions.optionsSelectListener.onOptionsSelect(option1, option2, option3, btnSubmit);
    }

    /** Shows the selected positions on the wheels of the dialog, refilling the lower levels for the new parents. */
    private void updateWheels() {
        if (wheel1 == null) {
            return;
        }
        wheel1.setValue(Math.min(option1, wheel1.getMaxValue()));
        if (wheel2 != null) {
            setItems(wheel2, texts(level2()), option2, null);
        }
        if (wheel3 != null) {
            setItems(wheel3, texts(level3()), option3, null);
        }
    }

    private List<T> level2() {
        return option1 < options2Items.size() ? options2Items.get(option1) : null;
    }

    private List<T> level3() {
        if (option1 >= options3Items.size() || options3Items.get(option1) == null) {
            return null;
        }
        List<List<T>> byOption2 = options3Items.get(option1);
        return option2 < byOption2.size() ? byOption2.get(option2) : null;
    }

    private String[] texts(List<T> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        return texts;
    }
}
