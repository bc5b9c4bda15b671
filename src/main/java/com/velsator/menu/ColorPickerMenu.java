/*
 * Builds a colour selection RowGroup and holds the selected colour. The constructor fills an
 * insertion-ordered map from ARGB int to localized name. buildColorMenu first adds a text row
 * where a hex value can be typed; that row is handled by ParseColorAction. It then adds one swatch
 * row per map entry, each wired to a ConditionalAction carrying its colour. Both action types
 * receive this picker, and setSelectedColor and getSelectedColor expose the stored value.
 */
package com.velsator.menu;

import android.graphics.Color;
import android.text.InputType;

import com.velsator.R;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ColorPickerMenu {


    /**
     * LinkedHashMap keeps put order, which becomes the order of the menu rows. Putting an existing
     * key again replaces its name but keeps its first position.
     */
    private Map colorNames = new LinkedHashMap();

    private int selectedColor;

    public ColorPickerMenu() {
        // Keys are ARGB ints.
        colorNames.put(new Integer(Color.BLACK), StringFormatter.context.getString(
                R.string.black));
        colorNames.put(new Integer(Color.DKGRAY), StringFormatter.context.getString(
                R.string.darkGray));
        colorNames.put(new Integer(Color.GRAY), StringFormatter.context.getString(R.string.gray));
        // Opaque ARGB colours have the top alpha bit set, so they appear as negative int literals.
        colorNames.put(new Integer(-4473925), StringFormatter.context.getString(
                R.string.lightGray));
        colorNames.put(new Integer(Color.WHITE), StringFormatter.context.getString(R.string.white));
        colorNames.put(new Integer(-12495591), StringFormatter.context.getString(
                R.string.darkGreen));
        colorNames.put(new Integer(-12674260), StringFormatter.context.getString(
                R.string.green));
        colorNames.put(new Integer(-7547358), StringFormatter.context.getString(R.string.lime));
        colorNames.put(new Integer(-16052682), StringFormatter.context.getString(
                R.string.darkBlue));
        colorNames.put(new Integer(-12496263), StringFormatter.context.getString(R.string.blue));
        colorNames.put(new Integer(-6770227), StringFormatter.context.getString(
                R.string.lightBlue));
        colorNames.put(new Integer(-6487807), StringFormatter.context.getString(R.string.red));
        colorNames.put(new Integer(-481044), StringFormatter.context.getString(R.string.pink));
        colorNames.put(new Integer(-1199079), StringFormatter.context.getString(
                R.string.orange));
        colorNames.put(new Integer(-68695), StringFormatter.context.getString(R.string.yellow));
    }

    public final int getSelectedColor() {
        return selectedColor;
    }

    public final RowGroup buildColorMenu(Action listener,
                                         Action superMenu, ReaderView user,
                                         int defaultColor) {
        // superMenu becomes the group's listener and is also passed to every row action.
        RowGroup menu = new RowGroup(user);
        menu.setListener(superMenu);
        menu.setTitle(

                StringFormatter.context.getString(R.string.selectColor));
        InputField input = new InputField();
        input.setTitle(

                StringFormatter.context.getString(R.string.selfDefined));
        input.setColorTag(defaultColor);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The default colour is shown as unpadded hex. For an opaque colour this gives eight
        // digits, e.g. Color.BLACK becomes "ff000000".
        input.setText(Integer.toHexString(defaultColor));
        input.setHint(

                StringFormatter.context.getString(R.string.defineColorWithHexNumber));
        input.setValueListener(new ParseColorAction(this, input, listener,
                user, superMenu));
        menu.addRow(input);
        // Iteration follows the map's insertion order. The cast relies on every key being an
        // Integer.
        for (Integer colorKey : (Set<Integer>) colorNames.keySet()) {
            String colorName = (String) colorNames
                    .get(colorKey);
            // Unboxing gives the primitive int that both the swatch and the row's action use.
            int color = colorKey;
            LabeledItemView value = new LabeledItemView();
            value.setTitle(colorName);
            value.setColorTag(color);
            value.setListener(
                    new ConditionalAction(this, color, listener, superMenu));
            menu.addRow(value);
        }

        return menu;
    }

    public final void setSelectedColor(int color) {
        this.selectedColor = color;
    }
}
