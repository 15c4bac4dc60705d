/*
 * Checks that parts and colours persist through the autoSave.srl cache file across restarts,
 * through instance state across recreation, and through Parcels, and that an unreadable file falls
 * back to the default face. Every test begins from the same setup: hair 0 worn and coloured red.
 */
package com.apps.away.avatarmaker;

import static com.apps.away.avatarmaker.AppRunner.at;
import static com.apps.away.avatarmaker.AppRunner.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.apps.away.avatarmaker.core.IntIdIndex;
import com.apps.away.avatarmaker.core.ServiceRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.valdabex.avatars.parts.AvatarPart;

/**
 * Autosave, restore and rotation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoSaveTest {
    /**
     * The hair group's back and front layers sandwich the face, which is the order the avatar list
     * reports.
     */
    static final String HAIR = "[hair_back_0.png, face_0.png, hair_front_0.png]";
    MainActivity activity;
    File saved;

    @Before
    public void pickAndColourHair() {
        activity = AppRunner.start();
        saved = new File(activity.getCacheDir(), "autoSave.srl");
        AppRunner.pick(activity, 3, 0);
        // Picking alone already writes the file, before any pause or stop.
        assertTrue(saved.length() > 0);
        // Tab 4 is the hair's colour page, so only the hair turns red.
        ColorTest.colourRed(activity, 4);
    }

    @Test
    public void nextStartRestoresPartsAndColours() {
        // Deleting first proves that the destroy below writes the file anew.
        assertTrue(saved.delete());
        AppRunner.controller.pause().stop().destroy();
        assertTrue(saved.length() > 0);
        // a new process has an empty palette
        ServiceRegistry.get(IntIdIndex.class).clear();

        activity = AppRunner.start();
        assertEquals(HAIR, activity.getAvatarView().getCurrentAvatarList().toString());
        // Point (80, 200) of a part image lies on the hair, so red there shows the colour came
        // back too.
        assertEquals(ColorTest.RED, at(render(activity.getAvatarView()), 80, 200));
        // The colour page also gets its last colour back as its currentColor argument.
        assertEquals(ColorTest.RED, activity.adapter.getItem(4).getArguments().getInt("currentColor"));
        ListView swatches = (ListView) AppRunner.page(activity, 1).findViewById(R.id.colorsListView);
        // The face's colour page lists two swatches: the first resets, the second is the restored
        // red.
        assertEquals(2, swatches.getAdapter().getCount());
        assertEquals(ColorTest.RED, swatches.getAdapter().getItem(1));
    }

    @Test
    public void oneTapTakesOffARestoredPart() {
        // Tab 2 holds the accessories; accessory 0 joins the hair and face.
        AppRunner.pick(activity, 2, 0);
        AppRunner.controller.pause().stop().destroy();
        activity = AppRunner.start();
        assertEquals(HAIR.replace("]", ", accessory_0.png]"), activity.getAvatarView().getCurrentAvatarList().toString());
        // A single tap each takes off the restored hair and accessory, leaving only the face.
        AppRunner.pick(activity, 3, 0);
        AppRunner.pick(activity, 2, 0);
        assertEquals("[face_0.png]", activity.getAvatarView().getCurrentAvatarList().toString());
    }

    @Test
    public void rotationRestoresFromTheInstanceState() {
        // a folder in the file's place: neither saved nor read
        assertTrue(saved.delete() && saved.mkdir());
        // recreate saves and reloads the instance state; with the file turned into a folder, the
        // hair can only come from that state.
        AppRunner.controller.recreate();
        AppRunner.idle();
        activity = AppRunner.controller.get();
        assertEquals(HAIR, activity.getAvatarView().getCurrentAvatarList().toString());
    }

    @Test
    public void damagedFileLeavesTheDefaults() throws IOException {
        AppRunner.controller.pause().stop().destroy();
        // Idling lets anything posted during destroy run before the file is overwritten with bytes
        // that are no avatar.
        AppRunner.idle();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("not an avatar".getBytes());
        }
        activity = AppRunner.start();
        // Only the default face remains, and the start does not fail.
        assertEquals("[face_0.png]", activity.getAvatarView().getCurrentAvatarList().toString());
    }

    @Test
    public void partsSurviveAParcel() {
        // The list's first entry is hair_back_0, whose parent is the hair group.
        AvatarPart group = (AvatarPart) activity.getAvatarView().getCurrentAvatarList().get(0).getParent();
        AvatarPart face = activity.getAvatarView().findPart("face_0.png");
        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        face.writeToParcel(parcel, 0);
        // Both parts share one Parcel, so after rewinding to position 0 they must be read back in
        // the order written.
        parcel.setDataPosition(0);
        AvatarPart groupCopy = AvatarPart.CREATOR.createFromParcel(parcel);
        AvatarPart faceCopy = AvatarPart.CREATOR.createFromParcel(parcel);
        assertEquals("hair_0.png", groupCopy.toString());
        AvatarPart[] layers = groupCopy.getSiblings();
        assertEquals(2, layers.length);
        assertEquals("hair_back_0.png", layers[0].toString());
        assertEquals(ColorTest.RED, layers[0].getColor());
        // The copied layers point back at the copied group, not at the original.
        assertEquals(groupCopy, layers[1].getParent());
        assertEquals("face_0.png", faceCopy.toString());
        assertEquals(1, faceCopy.getSiblings().length);
        // A part with no group is its own only sibling.
        assertEquals(faceCopy, faceCopy.getSiblings()[0]);
        assertTrue(!faceCopy.isNullable() && faceCopy.isColorizable() == false && faceCopy.getPosition() == 1);
    }
}
