/*
 * Builds and opens a screen that lists every stored profile as an editable field, prefilled with
 * the profile's name and picture. Confirming a field runs an ApplyProfileAction that copies that
 * profile under the edited text. The listener given here is set on the group and also passed to
 * each row's action.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class CopyProfileMenu
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;

    CopyProfileMenu(ProfileMenus presenter, ReaderView screen, Action listener) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        RowGroup group = new RowGroup(screen);
        group.setListener(listener);
        group.setTitle(StringFormatter.context.getString(R.string.copyProfile));
        // With no stored profiles, an empty screen is still shown.
        List<Profile> profiles = StyleManager.INSTANCE.getProfiles();
        for (Profile profile : profiles) {
            InputField item = new InputField();
            item.setName(profile.name);
            item.setTitle(profile.name);
            // Name, title and text all start as the profile name, so an unedited field passes the
            // original name to copyProfile.
            item.setText(profile.name);
            item.setCover(profile.getImage());
            // Each row gets its own action bound to its own profile and field, so the rows share
            // no state.
            item.setValueListener(new ApplyProfileAction(presenter, profile, item, listener, screen));
            group.addRow(item);
        }
        screen.openGroup(group);
    }
}
