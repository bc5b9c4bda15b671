/*
 * Fills a fresh RowGroup with picture rows for one profile and then shows it on top of the current
 * screen. Every handler class receives the same presenter, profile and listener, so which picture
 * a row applies depends only on the class that row gets. Rows are added in a fixed sequence, from
 * Personal to World.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;
import com.velsator.config.BitmapLoader;

import java.io.IOException;

/**
 * Builds and shows the screen for picking a profile picture. Each row pairs one bundled drawable
 * with a handler that applies that category to the profile.
 */
final class ProfilePictureAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    /**
     * The profile is held by reference and handed to every handler, so they all change the same
     * object.
     */
    ProfilePictureAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        RowGroup group = new RowGroup(screen);
        // The listener is set on the group and also given to each handler built below.
        group.setListener(listener);
        // Only the title comes from string resources; the row labels are literal strings.
        group.setTitle(StringFormatter.context.getString(R.string.chooseProfilePicture));
        // Each row is a LabeledItemView that is given a cover, a title and a listener, then added
        // to the group.
        LabeledItemView person = new LabeledItemView();
        // Covers are loaded on every run, before the screen is opened.
        person.setCover(BitmapLoader.load(R.drawable.person));
        person.setTitle("Personal");
        person.setListener(new SetCategoryPersonAction(presenter, profile, listener));
        group.addRow(person);
        LabeledItemView sunny = new LabeledItemView();
        sunny.setCover(BitmapLoader.load(R.drawable.sun));
        sunny.setTitle("Day");
        sunny.setListener(new SetCategorySunAction(presenter, profile, listener));
        group.addRow(sunny);
        LabeledItemView night = new LabeledItemView();
        night.setCover(BitmapLoader.load(R.drawable.moon));
        night.setTitle("Night");
        night.setListener(new SetCategoryMoonAction(presenter, profile, listener));
        group.addRow(night);
        LabeledItemView heart = new LabeledItemView();
        heart.setCover(BitmapLoader.load(R.drawable.heart));
        heart.setTitle("Heart");
        heart.setListener(new SetCategoryHeartAction(presenter, profile, listener));
        group.addRow(heart);
        LabeledItemView star = new LabeledItemView();
        // Labels and drawable names don't always match: Star uses rate, Day uses sun, Night uses
        // moon and Personal uses person, so look up rows by handler class when editing.
        star.setCover(BitmapLoader.load(R.drawable.rate));
        star.setTitle("Star");
        star.setListener(new SetCategoryRateAction(presenter, profile, listener));
        group.addRow(star);
        LabeledItemView bus = new LabeledItemView();
        bus.setCover(BitmapLoader.load(R.drawable.bus));
        bus.setTitle("Bus");
        bus.setListener(new SetCategoryBusAction(presenter, profile, listener));
        group.addRow(bus);
        LabeledItemView home = new LabeledItemView();
        home.setCover(BitmapLoader.load(R.drawable.home));
        home.setTitle("Home");
        home.setListener(new SetCategoryHomeAction(presenter, profile, listener));
        group.addRow(home);
        LabeledItemView phone = new LabeledItemView();
        phone.setCover(BitmapLoader.load(R.drawable.phone));
        phone.setTitle("Phone");
        phone.setListener(new SetCategoryPhoneAction(presenter, profile, listener));
        group.addRow(phone);
        LabeledItemView world = new LabeledItemView();
        world.setCover(BitmapLoader.load(R.drawable.world));
        world.setTitle("World");
        world.setListener(new SetCategoryWorldAction(presenter, profile, listener));
        group.addRow(world);
        // The screen opens only after all nine rows are in place.
        screen.openGroup(group);
    }
}
