// Stand-in for the colour picker library (com.flask.colorpicker): told each colour the user picks
// in the palette, before OK.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
