/*
 * Builds the avatar editor screen from the avatar XML resource, probing the numbered asset images
 * of each entry and turning every top-level entry into a grid tab, plus a colour-picker tab for
 * colourable entries. The avatar shown comes from the saved instance state or, failing that, from
 * a serialized list in the cache directory, which AutoSaveTask rewrites whenever the activity
 * pauses or is destroyed. Banner and interstitial ads are set up here, and AdLayoutListener and
 * InterstitialListener reach into the package-private ad fields. The options and context menus
 * share one handler that resets or randomises the avatar from the parsed lists.
 */
package com.apps.away.avatarmaker;

import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.apps.away.avatarmaker.adapters.TabsPagerAdapter;
import com.apps.away.avatarmaker.core.DeviceUtils;
import com.apps.away.avatarmaker.core.IntIdIndex;
import com.apps.away.avatarmaker.core.ProgressTranslateAnimation;
import com.apps.away.avatarmaker.core.RateDialogHelper;
import com.apps.away.avatarmaker.core.ServiceRegistry;
import com.apps.away.avatarmaker.fragments.ColorPickerFragment;
import com.apps.away.avatarmaker.fragments.PartGridFragment;
import com.apps.away.avatarmaker.views.AvatarView;
import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

import ru.valdabex.avatars.parts.AvatarPart;

public class MainActivity extends FragmentActivity {
    ViewPager pager;
    TabsPagerAdapter adapter;
    SlidingTabLayout tabLayout;
    /**
     * Stays null until a banner is built, either in onCreate or by AdLayoutListener; the lifecycle
     * methods skip it while null, and the null check also keeps AdLayoutListener from adding a
     * second banner.
     */
    AdView adView;
    FrameLayout adContainer;
    InterstitialAd interstitialAd;
    /**
     * Maps each top-level entry's file prefix to the list of parts shown in its tab;
     * onSettingsMenuClick walks these lists to rebuild the avatar on reset and random.
     */
    private HashMap partsByFile;
    private AvatarView avatarView;
    /**
     * Tab position to a pair of drawable resource id and title; positions are filled from 0 upward
     * in document order, so the icon array for the pager adapter can be built by index.
     */
    private java.util.HashMap<Integer, Pair<Integer, String>> tabIcons = new java.util.HashMap<Integer, Pair<Integer, String>>();
    /**
     * Whether the quick-actions panel is on screen; flipped on every press of its toggle button.
     */
    private boolean fastFunctionsShown = true;
    /**
     * Non-null while a save is running; AutoSaveTask sets it back to null when done, so
     * startAutoSave never starts a second concurrent save.
     */
    AutoSaveTask autoSaveTask = null;

    /**
     * Loads a new interstitial; called once from onCreate and again by InterstitialListener each
     * time an ad closes.
     */
    final void requestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().a(true).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Serializes the current avatar list to autoSave.srl in the cache directory, the same file
     * onCreate reads back when there is no saved instance state. It runs on AutoSaveTask's
     * background thread, and I/O errors are only printed.
     */
    final void saveAvatar() {
        System.out.println("SAVE!");
        try {
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "autoSave.srl")));
            out.writeObject(avatarView.getCurrentAvatarList());

            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the title half of the tab's pair; valid positions run from 0 to the tab count minus
     * one, as numbered in onCreate.
     */
    public String getTabTitle(final int position) {
        return tabIcons.get(position).second;
    }

    /**
     * Does nothing when no ad has finished loading, so a reset or random action never waits on the
     * network.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public AvatarView getAvatarView() {
        return avatarView;
    }

    /**
     * onPause and onDestroy both call this, so if the save started at pause is still running, the
     * call from destroy adds none.
     */
    public void startAutoSave() {
        if (autoSaveTask == null) {
            autoSaveTask = new AutoSaveTask(this);
            autoSaveTask.execute();
        }
    }

    /**
     * Handles the quick-action buttons by view id; ids not listed fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaperButton:
                avatarView.setAsWallpaper();
                break;
            case R.id.shareButton:
                avatarView.shareAvatar();
                break;
            case R.id.saveButton:
                avatarView.saveToGallery();
                break;
            case R.id.fastFunctionsButton:
                final View view = findViewById(R.id.fastFunctionsView);
                // From API 12 the view property animator slides the panel right by its own width
                // to hide it, and back to zero to show it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    if (fastFunctionsShown) {
                        view.animate().translationX(view.getWidth());
                    } else {
                        view.animate().translationX(0);
                    }
                } else {
                    // Older APIs use a view animation; the progress of any running animation is
                    // read first, so a reversed slide starts from that value rather than from a
                    // fixed end.
                    ProgressTranslateAnimation oldAnimation = (ProgressTranslateAnimation) view.getAnimation();
                    // With no earlier animation the slide covers the full width: hiding a
                    // 200-pixel panel goes from 0 to 200 over 1500 ms.
                    float from = 1.0f;
                    if (oldAnimation != null) {
                        from = oldAnimation.getProgress();
                    }

                    view.clearAnimation();
                    ProgressTranslateAnimation animation;
                    if (fastFunctionsShown) {
                        // Hiding starts at (1 - from) of the width, e.g. from 0.5 on a 200-pixel
                        // panel starts at 100.
                        animation = new ProgressTranslateAnimation((1.0f - from) * view.getWidth(), view.getWidth(), 0, 0);
                    } else {
                        animation = new ProgressTranslateAnimation(from * view.getWidth(), 0, 0, 0);
                    }

                    // Duration scales with the same value, so from 0.5 gives 750 ms.
                    animation.setDuration((long) (from * 1500));
                    animation.setFillAfter(true); // Needed to keep the result of the animation
                    view.startAnimation(animation);
                }

                // Flipped after either branch so the next press reverses direction.
                fastFunctionsShown = !fastFunctionsShown;
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        onSettingsMenuClick(item);
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();

        // requestWindowFeature must precede setContentView, so the title bar is removed and
        // full-screen set before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        avatarView = (AvatarView) findViewById(R.id.avatarView);

        adContainer = (FrameLayout) findViewById(R.id.addLayout);
        // The orientation becomes a label that is only compared against Portrait below.
        int orientation = getResources().getConfiguration().orientation;
        String screenOrientation;

        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                screenOrientation = "Undefined";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                screenOrientation = "Portrait";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                screenOrientation = "Landscrape";
                break;
            default:
                screenOrientation = "Square";
                break;
        }

        // Only tablets get a banner. In portrait a fixed AdSize constant is used at once;
        // otherwise the size follows the container's width, which is unknown until layout, so
        // AdLayoutListener builds the banner later. Other devices hide the container.
        if (DeviceUtils.isTablet(this)) {
            if (screenOrientation.equals("Portrait")) {
                adView = new AdView(this);
                adContainer.addView(adView);
                AdSize adSize = AdSize.g;
                adView.setAdSize(adSize);

                String adID = getResources().getString(R.string.add_id);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdUnitId(adID);
                adView.loadAd(adRequest);
            } else {
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutListener(this));
            }
        } else {
            if (adContainer != null) {
                adContainer.setVisibility(android.view.View.GONE);
            }
        }
        // The interstitial uses a second ad unit id; this first request readies an ad for the menu
        // actions.
        interstitialAd = new InterstitialAd(this);
        String adID = getResources().getString(R.string.add_id2);
        interstitialAd.setAdUnitId(adID);
        interstitialAd.setAdListener(new InterstitialListener(this));
        requestInterstitial();
        partsByFile = new HashMap();
        final ArrayList<AvatarPart> initialAvatar = new ArrayList<AvatarPart>();

        final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        int n = 0;
        // Colour-picker fragments keyed by part tag, so restored colours can be written into their
        // arguments.
        java.util.HashMap<String, Fragment> colorFragments = new java.util.HashMap<String, Fragment>();

        int resourceID;
        // Parse state: parent collects a top-level entry's attributes, node is the element being
        // read, groups gathers sub-parts by image index, and n numbers the tabs.
        AvatarPart node = null;
        AvatarPart parent = null;
        String tag;
        boolean fillColor = false;

        java.util.ArrayList<AvatarPart> tabParts = new java.util.ArrayList<AvatarPart>();
        java.util.ArrayList<AvatarPart> groups = new java.util.ArrayList<AvatarPart>();

        // Walks the XML as pull events; the root parts element sits at depth 1, tab entries at
        // depth 2 and their sub-parts at depth 3. A parse or read error is printed, and the tabs
        // built so far are kept.
        try (XmlResourceParser xmlResource = getResources().getXml(R.xml.avatar)) {
            while (xmlResource.getEventType() != xmlResource.END_DOCUMENT) {
                switch (xmlResource.getEventType()) {
                    case XmlResourceParser.START_DOCUMENT:
                        Log.d("my_tag", "START_DOCUMENT");
                        break;
                    case XmlResourceParser.START_TAG:
                        // A fresh parent is made at the first start tag and again after each tab
                        // entry ends; at depth 2 it becomes the node, so the entry's attributes
                        // land on it.
                        if (parent == null) {
                            parent = new AvatarPart();
                            Log.d("my_tag", "NEW PARENT NODE : START_TAG: имя тэга = " + xmlResource.getName() + ", глубина = " + xmlResource.getDepth() + ", число атрибутов = " + xmlResource.getAttributeCount());
                        }
                        // Each tab entry starts with an empty set of groups.
                        if (xmlResource.getDepth() == 2) {
                            groups = new java.util.ArrayList<AvatarPart>();
                        }
                        if (parent != null && xmlResource.getDepth() == 2) {
                            node = parent;
                        } else {
                            node = new AvatarPart();
                        }
                        Log.d("my_tag", "START_TAG: имя тэга = " + xmlResource.getName() + ", глубина = " + xmlResource.getDepth() + ", число атрибутов = " + xmlResource.getAttributeCount());
                        // The root element is skipped; any other element copies the known
                        // attributes onto node and ignores unknown names. tabParts is reset here
                        // too, so a depth-3 start also empties it.
                        if (!"parts".equals(xmlResource.getName())) {
                            for (int i = 0; i < xmlResource.getAttributeCount(); i++) {
                                switch (xmlResource.getAttributeName(i)) {
                                    case "file":
                                        node.setName(xmlResource.getAttributeValue(i));
                                        break;
                                    case "z":
                                        // z goes through Integer.parseInt, so a non-numeric value
                                        // throws NumberFormatException, which neither catch clause
                                        // below handles.
                                        node.setPosition(Integer.parseInt(xmlResource.getAttributeValue(i)));
                                        break;
                                    case "multiselect":
                                        node.setMultiselect(Boolean.parseBoolean(xmlResource.getAttributeValue(i)));
                                        break;
                                    case "format":
                                        node.setExtension(xmlResource.getAttributeValue(i));
                                        break;
                                    case "tag":
                                        node.setLabel(xmlResource.getAttributeValue(i));
                                        break;
                                    case "colorize":
                                        // The flag is also kept in fillColor, which decides at the
                                        // tab's end tag whether a colour-picker tab follows.
                                        fillColor = Boolean.parseBoolean(xmlResource.getAttributeValue(i));
                                        node.setColorizable(fillColor);
                                        break;
                                    case "nullable":
                                        node.setNullable(Boolean.parseBoolean(xmlResource.getAttributeValue(i)));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            tabParts = new java.util.ArrayList<AvatarPart>();

                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        Log.d("my_tag", "END_TAG: имя = " + xmlResource.getName());
                        // Element ends do the work: sub-parts and childless entries probe their
                        // images here, and a depth-2 end turns the collected parts into tabs.
                        if (!"parts".equals(xmlResource.getName())) {
                            boolean found = true;
                            int j = 0;
                            String imageName = node.getName();
                            String format = node.getExtension();
                            tag = node.getLabel();

                            // A top-level entry takes its file, format, tag and colorize flag from the parent node
                            if (xmlResource.getDepth() == 2 && parent != null) {
                                imageName = parent.getName();
                                format = parent.getExtension();
                                tag = parent.getLabel();
                                fillColor = parent.isColorizable();
                            }
                            // Without a tag attribute the file name doubles as the tag, which keys
                            // the colour fragment and the stored colours.
                            if (tag == null) {
                                tag = imageName;
                            }


                            // Probing runs for a sub-part, or for a tab entry that had no
                            // sub-parts, since only then is node still the parent object.
                            if (xmlResource.getDepth() == 3 || parent == node) {
                                j = 0;
                                found = true;
                                // Probe the numbered asset files of this part until one is missing
                                while (found) {
                                    AvatarPart item = null;

                                    try {
                                        // Names are built as file, underscore, index, dot, format:
                                        // file x with format png tries x_0.png, x_1.png and so on,
                                        // and the first one that cannot be opened ends the loop,
                                        // so the numbering must have no gaps.
                                        String name = imageName + "_" + j + "." + format;
                                        Log.d("my_tag", "File: " + name);
                                        InputStream istr = getAssets().open(name);
                                        istr.close();
                                    } catch (IOException e) {
                                        found = false;
                                        break;
                                    }

                                    // Only elements named part produce entries; other names still
                                    // step j through their files.
                                    switch (xmlResource.getName()) {
                                        case "part":
                                            if (xmlResource.getDepth() == 3) {

                                                // Group j gathers the j-th image of every sub-part.
                                                // Since j rises from 0, a new group is always
                                                // appended at the end, only when this sub-part has
                                                // more images than any earlier one. Groups take the
                                                // parent's name and flags, and each part inherits
                                                // multiselect and nullable from its group.
                                                if (groups.size() <= j) {
                                                    item = new AvatarPart();
                                                    item.setName(parent.getName());
                                                    item.setNullable(parent.isNullable());
                                                    item.setMultiselect(parent.isMultiselect());
                                                    item.setIndex(j);

                                                    groups.add(j, item);
                                                } else {
                                                    item = groups.get(j);
                                                    if (item == null) {
                                                        item = new AvatarPart();
                                                        item.setNullable(parent.isNullable());
                                                        item.setMultiselect(parent.isMultiselect());
                                                        item.setName(parent.getName());
                                                        item.setIndex(j);


                                                    }
                                                }
                                                Log.d("TAA", "currentNode.getPrefix :  " + node.getName() + ": " + item.isMultiselect() + " " + item.isNullable());
                                                AvatarPart part = new AvatarPart(node.getName(), j, node.getPosition(), node.getLabel(), item.isMultiselect(), item.isNullable());
                                                part.setExtension(format);
                                                item.addPart(part);
                                            } else {
                                                // A childless tab entry lists its images directly,
                                                // each with the entry's own flags.
                                                AvatarPart part = new AvatarPart(node.getName(), j, node.getPosition(), node.getLabel(), node.isMultiselect(), node.isNullable());
                                                part.setExtension(format);
                                                tabParts.add(part);
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    j++;
                                }
                            }

                            // At a tab entry's end the groups go after any direct parts, and the
                            // list is registered under the entry's file name.
                            if (xmlResource.getDepth() == 2) {
                                for (AvatarPart group : groups) {
                                    tabParts.add(group);

                                }
                                String filePrefix = imageName;
                                Log.d("my_tag", "filePrefix = " + filePrefix);
                                partsByFile.put(filePrefix, tabParts);

                                // The first part is the tab's default; when it cannot be empty it
                                // is marked locked and put on the starting avatar.
                                AvatarPart part = tabParts.get(0);

                                if (!part.isNullable()) {
                                    part.setLocked(true);
                                    initialAvatar.add(part);
                                }

                                // The tab icon is the drawable named like the file; getIdentifier
                                // returns 0 when none exists.
                                resourceID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                                tabIcons.put(n++, new Pair(resourceID, filePrefix));
                                Bundle args = new Bundle();

                                args.putString("currentTab", filePrefix);
                                args.putParcelableArrayList("currentPreviews", tabParts);
                                fragments.add(PartGridFragment.newInstance(args));

                                // Colourable entries get a second tab right after the grid, with
                                // the file name plus _fill as icon and title, initially white.
                                if (fillColor) {
                                    resourceID = getResources().getIdentifier(imageName + "_fill", "drawable", getPackageName());
                                    tabIcons.put(n++, new Pair(resourceID, filePrefix + "_fill"));
                                    Bundle colorPickerArgs = new Bundle();

                                    colorPickerArgs.putString("partTag", tag);
                                    colorPickerArgs.putInt("currentColor", Color.WHITE);
                                    Fragment colorFragment = ColorPickerFragment.newInstance(colorPickerArgs);
                                    fragments.add(colorFragment);
                                    colorFragments.put(tag, colorFragment);
                                }

                                // Clearing parent makes the next tab entry start from a new
                                // object.
                                parent = null;
                            }
                            // Reset after every element end, so the next entry's colorize flag is
                            // read afresh.
                            fillColor = false;
                        }
                        break;
                }
                xmlResource.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        pager = (ViewPager) findViewById(R.id.pager);
        adapter = (TabsPagerAdapter) pager.getAdapter();

        // Icon ids are copied in tab order, which relies on positions 0 to n-1 all being present.
        int[] ids = new int[tabIcons.size()];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = tabIcons.get(i).first;
        }

        adapter = new TabsPagerAdapter(getSupportFragmentManager(),
                this, ids, fragments);

        pager.setAdapter(adapter);

        ArrayList<AvatarPart> currentAvatarList = initialAvatar;
        // State saved by onSaveInstanceState wins; otherwise the cached autosave is tried, and if
        // it is absent or unreadable the default avatar from the XML is kept.
        if (savedInstanceState != null && savedInstanceState.<AvatarPart>getParcelableArrayList("currentAvatar") != null) {
            currentAvatarList = savedInstanceState.getParcelableArrayList("currentAvatar");
        } else {
            System.out.println("LOAD!");
            try (FileInputStream file = new FileInputStream(new File(getCacheDir(), "autoSave.srl"));
                 ObjectInputStream in = new ObjectInputStream(file)) {
                ArrayList<AvatarPart> readAvatarList = (ArrayList<AvatarPart>) in.readObject();

                if (readAvatarList != null) {
                    // Each stored colour goes back into the shared index under the part's tag, or
                    // its parent's tag for grouped parts, and into the matching colour picker's
                    // arguments so it opens at that colour.
                    IntIdIndex intIdIndex = ServiceRegistry.get(IntIdIndex.class);
                    for (AvatarPart a : readAvatarList) {
                        // A colour of -1 is what the reset action writes; those parts carry no
                        // colour to restore.
                        if (a.getColor() != -1) {
                            String tagName = a.getLabel();
                            if (a.getParent() != null) {
                                tagName = a.getParent().getLabel();
                            }
                            intIdIndex.put(tagName, a.getColor());
                            Fragment f = colorFragments.get(tagName);
                            if (f != null) {
                                Bundle args = f.getArguments();
                                args.putInt("currentColor", a.getColor());
                                f.setArguments(args);
                            }
                        }
                    }
                    currentAvatarList = readAvatarList;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Initialised only after the part lists and tabs exist.
        avatarView.initialize(this, currentAvatarList);
        tabLayout = (SlidingTabLayout) this.findViewById(R.id.tabs);

        tabLayout.setCustomTabColorizer(new TabColorizer(this));
        tabLayout.setViewPager(pager);

        // Long-pressing the avatar opens the same menu as the options button.
        registerForContextMenu(avatarView);
        RateDialogHelper.checkRateDialog(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        startAutoSave();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        startAutoSave();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        avatarView.needsRedraw = true;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate checks first.
        outState.putParcelableArrayList("currentAvatar", avatarView.getCurrentAvatarList());
    }

    /**
     * Both actions show an interstitial if one is ready and clear the shared colour index, then
     * rebuild the avatar from partsByFile; any other id only invalidates the view.
     */
    public void onSettingsMenuClick(MenuItem item) {
        int id = item.getItemId();
        ArrayList<AvatarPart> newAvatar = new ArrayList<AvatarPart>();
        IntIdIndex intIdIndex = ServiceRegistry.get(IntIdIndex.class);

        switch (id) {
            case R.id.reset:
                showInterstitial();
                intIdIndex.clear();

                // Reset keeps from each tab only its first part, and only when that part is not
                // nullable, just as onCreate builds the starting avatar.
                Iterator partLists = partsByFile.values().iterator();
                while (true) {
                    if (!partLists.hasNext()) {
                        break;
                    }

                    ArrayList<AvatarPart> parts = (ArrayList<AvatarPart>) partLists.next();
                    AvatarPart part = parts.get(0);
                    // Clearing the colour on every sibling of the first part removes the stored
                    // colours.
                    AvatarPart[] siblings = part.getSiblings();
                    int siblingCount = siblings.length;

                    for (int index = 0; index < siblingCount; ++index) {
                        AvatarPart currentPart = siblings[index];
                        currentPart.setColor(-1);
                    }
                    if (!part.isNullable()) {
                        part.setLocked(true);
                        newAvatar.add(part);
                    }
                }
                avatarView.initialize(this, newAvatar);
                break;
            case R.id.random:
                showInterstitial();
                intIdIndex.clear();

                // Random takes one part from every tab, nullable or not; nextInt(size) gives an
                // index from 0 to size-1, e.g. 0 to 4 for five parts. HashMap iteration order is
                // unspecified, so the order of the new list is too.
                Random random = new Random();
                Iterator randomPartLists = partsByFile.values().iterator();

                while (true) {
                    if (!randomPartLists.hasNext()) {
                        avatarView.initialize(this, newAvatar);
                        break;
                    }

                    ArrayList<AvatarPart> parts = (ArrayList<AvatarPart>) randomPartLists.next();
                    AvatarPart part = parts.get(random.nextInt(parts.size()));
                    part.setLocked(true);
                    newAvatar.add(part);
                }
        }
        // Redraws after either action, and also for unknown items.
        avatarView.invalidate();
    }


}
