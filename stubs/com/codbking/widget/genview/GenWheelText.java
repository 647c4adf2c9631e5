// Stand-in for codbking PickTime's GenWheelText: shows a wheel item as its toString() text in
// the given colour.
package com.codbking.widget.genview;

public class GenWheelText {

    private final int textColor;

    public GenWheelText(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText(Object element) {
        return String.valueOf(element);
    }
}
