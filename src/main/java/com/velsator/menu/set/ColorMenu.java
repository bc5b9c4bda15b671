/*
 * Builds a color-picker menu with a hex input row first and then one clickable swatch per palette
 * color, and stores the chosen color in selectedColor. After each choice is stored, colorSelected
 * runs, so it can read getSelectedColor.
 */
package com.velsator.menu.set;

import android.graphics.Color;

import com.velsator.R;
import com.velsator.managers.I18N;
import com.velsator.menu.Event;
import com.velsator.menu.Input;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.view.MenuView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ColorMenu {
    /**
     * Last chosen ARGB color; it is 0 until a swatch is clicked or a hex value is entered.
     */
    private int selectedColor;
    /**
     * Palette keyed by ARGB int, with localized names as values; LinkedHashMap keeps the order the
     * constructor adds them, and the swatches appear in that order.
     */
    private Map<Integer, String> colors = new LinkedHashMap<>();

    /**
     * Names are looked up once here, so they stay in the locale that was active when this object
     * was built.
     */
    public ColorMenu() {
        colors.put(new Integer(Color.BLACK), I18N.get(R.string.black));
        colors.put(new Integer(Color.DKGRAY), I18N.get(R.string.darkGray));
        colors.put(new Integer(Color.GRAY), I18N.get(R.string.gray));
        colors.put(0xFFBBBBBB, I18N.get(R.string.lightGray));
        colors.put(Color.WHITE, I18N.get(R.string.white));

        colors.put(0xFF415519, I18N.get(R.string.darkGreen));
        colors.put(0xFF3E9B2C, I18N.get(R.string.green));
        colors.put(0xFF8CD622, I18N.get(R.string.lime));

        colors.put(0xFF0B0E36, I18N.get(R.string.darkBlue));
        colors.put(0xFF415279, I18N.get(R.string.blue));
        colors.put(0xFF98B1CD, I18N.get(R.string.lightBlue));

        colors.put(0xFF9D0101, I18N.get(R.string.red));
        colors.put(0xFFF8A8EC, I18N.get(R.string.pink));
        colors.put(0xFFEDB419, I18N.get(R.string.orange));
        colors.put(0xFFFEF3A9, I18N.get(R.string.yellow));
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Menu getColorMenu(
            final Event colorSelected,
            final Event backEvent,
            final MenuView view,
            int currentColor
    ) {
        Menu menu = new Menu(view);
        menu.setBackEvent(backEvent);
        menu.setTitle(I18N.get(R.string.selectColor));

        Input i = new Input();
        i.setText(I18N.get(R.string.selfDefined));
        // Integer.toHexString gives lowercase digits with no prefix, e.g. Color.BLACK (0xFF000000)
        // becomes "ff000000".
        i.setColorBox(currentColor);
        i.setConstraint(1);
        i.setValue(Integer.toHexString(currentColor));
        i.setComment(I18N.get(R.string.defineColorWithHexNumber));
        i.setOnEnter(new Event() {
            @Override
            public void execute() throws Exception {
                // parsed as long so that ARGB values with the high bit set (e.g. "ff000000") are accepted
                int value = (int) Long.parseLong(i.getValue(), 16);
                setSelectedColor(value);

                if (colorSelected != null) {
                    colorSelected.execute();
                }
                // Rebuilds the menu around the parsed value so the input and its swatch show it;
                // backEvent is not run on this path.
                view.updateMenu(getColorMenu(colorSelected, backEvent, view, value));
            }
        });
        menu.addMenuItem(i);

        for (final Integer color : colors.keySet()) {
            String name = colors.get(color);
            // Unboxed into a final local so each click handler captures its own color.
            final int colorValue = color;

            Label l = new Label();
            l.setText(name);
            l.setColorBox(colorValue);
            l.setClickEvent(new Event() {
                @Override
                public void execute() throws Exception {
                    setSelectedColor(colorValue);

                    // With a null colorSelected, a click only stores the color and the menu stays
                    // open.
                    if (colorSelected != null) {
                        colorSelected.execute();
                        backEvent.execute();
                    }
                }
            });
            menu.addMenuItem(l);
        }

        return menu;
    }
}
