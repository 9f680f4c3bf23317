// Stand-in for the colour picker library (com.flask.colorpicker): the dialog's OK listener, given
// the chosen colour (and all chosen colours; here the one).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
