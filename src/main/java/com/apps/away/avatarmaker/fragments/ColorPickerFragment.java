/*
 * Edits the color of one avatar part, named by partTag, with a hue bar, a saturation/brightness
 * square, an alpha strip and a list of palette swatches. hsv and alpha hold the color being
 * edited; the touch and item-click listeners write them, move the matching cursors with the layout
 * methods, and hand the combined value to setCurrentColor. setCurrentColor paints the part on the
 * avatar view and records the color in the shared palette. Cursor placement needs measured view
 * sizes, so the first placement is left to ColorLayoutListener after layout. The fragment must be
 * made by newInstance with a bundle holding partTag and currentColor.
 */
package com.apps.away.avatarmaker.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.R;
import com.apps.away.avatarmaker.adapters.ColorSwatchAdapter;
import com.apps.away.avatarmaker.core.IntIdIndex;
import com.apps.away.avatarmaker.core.ServiceRegistry;

import yuku.ambilwarna.AmbilWarnaHueSquare;

public class ColorPickerFragment extends BaseFragment {
    View hueView;
    AmbilWarnaHueSquare satBriView;
    ImageView alphaCursor, satBriCursor, hueCursor;
    ViewGroup container;
    View overlayView;
    ImageView alphaCheckered;
    RelativeLayout alphaLayout;
    ColorChangeListener listener;

    /**
     * Overwritten in onCreate from the arguments before any view uses it.
     */
    int currentColor = 1;
    int alpha;
    /**
     * Hue in degrees 0..360, saturation and brightness 0..1, as android.graphics.Color uses them.
     */
    float[] hsv = new float[3];

    boolean showAlpha;

    private MainActivity activity;
    ListView colorsList;
    String partTag;
    IntIdIndex palette;

    public ColorPickerFragment() {
        selectable = true;
        if(palette == null) palette = ServiceRegistry.get(IntIdIndex.class);
    }

    /**
     * Builds the color from hsv and replaces its alpha byte: alpha 128 with pure red gives
     * 0x80FF0000.
     */
    final int getColorWithAlpha() {
        int color = Color.HSVToColor(hsv);
        return (alpha << 24) | (color & 0x00ffffff);
    }

    final float getHue(){ return hsv[0]; }

    private float getAlpha(){
        return this.alpha;
    }

    private float getSaturation(){
        return hsv[1];
    }

    private float getBrightness(){
        return hsv[2];
    }

    /**
     * -1 matches the value of the swatch list's reset entry.
     */
    final void resetColor(){ currentColor = -1; }

    /**
     * Fills the overlay with a top-to-bottom gradient from the opaque color of the current hsv to
     * fully transparent.
     */
    final void updateOverlay(){
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.HSVToColor(hsv), 0});
        // setBackground exists only from API level 16, so older devices use the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            overlayView.setBackgroundDrawable(gradient);
        } else {
            overlayView.setBackground(gradient);
        }
    }

    void setHue(float hue) { hsv[0] = hue; }
    void setSaturation(float saturation) { hsv[1] = saturation; }
    void setBrightness(float brightness) { hsv[2] = brightness; }
    void setAlpha(int alpha){ this.alpha = alpha; }

    public static ColorPickerFragment newInstance(Bundle bundle) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hue 360 maps to the top and hue 0 to the bottom: with a 360 px bar, hue 90 gives y = 270.
     */
    protected void layoutHueCursor(){
        float y;
        y = hueView.getMeasuredHeight() - getHue() * hueView.getMeasuredHeight() / 360;
        // Hue 0 would land on the bottom edge, so it is moved to the top, where the touch listener
        // also produces 0.
        if (y == hueView.getMeasuredHeight()) y = 0.0f;
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)hueCursor.getLayoutParams();
        // Margins are relative to the container, so the view's offset is reduced by half the
        // cursor size to center it and by the container's padding.
        l.leftMargin = (int)(hueView.getLeft() - Math.floor(hueCursor.getMeasuredWidth()/2) - container.getPaddingLeft());
        l.topMargin = (int)(y + hueView.getTop() - Math.floor(hueCursor.getMeasuredHeight()/2) - container.getPaddingTop());
        hueCursor.setLayoutParams(l);
    }

    protected void layoutSatBriCursor(){
        float x = 0;
        float y = 0;

        // Saturation runs left to right and brightness bottom to top: in a 200 px square,
        // saturation 0.25 and brightness 0.75 put the cursor at (50, 50).
        x =  getSaturation() * satBriView.getMeasuredWidth();
        y =  (1-getBrightness()) * (satBriView.getMeasuredHeight());

        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)satBriCursor.getLayoutParams();
        l.leftMargin = (int)(x + satBriView.getLeft() - Math.floor(satBriCursor.getMeasuredWidth()/2) - container.getPaddingLeft());
        l.topMargin = (int)(satBriView.getTop() + y - Math.floor(satBriCursor.getMeasuredHeight()/2) - container.getPaddingTop());
        satBriCursor.setLayoutParams(l);
    }

    protected void layoutAlphaCursor(){
        float y;

        // Alpha 255 sits at the top and 0 at the bottom; with a 200 px strip, alpha 51 gives y =
        // 200 - 40 = 160.
        y = alphaCheckered.getMeasuredHeight() - (getAlpha() * alphaCheckered.getMeasuredHeight() / 255.f);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)alphaCursor.getLayoutParams();
        l.leftMargin = (int)(alphaLayout.getLeft() - Math.floor(alphaCursor.getMeasuredWidth()/2) - container.getPaddingLeft());
        l.topMargin = (int)(y + alphaLayout.getTop() - Math.floor(alphaCursor.getMeasuredHeight()/2) - container.getPaddingTop());
        alphaCursor.setLayoutParams(l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state overrides the arguments read in onCreate. It is restored only when a part tag
        // was saved.
        if(savedInstanceState != null && savedInstanceState.getString("partTag") != null){
            partTag = savedInstanceState.getString("partTag");
            this.currentColor = savedInstanceState.getInt("currentColor");
        }

        activity = (MainActivity)getActivity();
        showAlpha = true;
        listener = null;

        if(palette == null) palette = ServiceRegistry.get(IntIdIndex.class);

        if(currentColor == -1)
            resetColor();

        if(!showAlpha)
            currentColor |= 0xFF000000;

        // hsv and alpha are derived from currentColor, so the controls start at the color from the
        // arguments or the saved state.
        Color.colorToHSV(currentColor, hsv);
        alpha = Color.alpha(currentColor);

        View view = inflater.inflate(R.layout.grid_colors_layout, null);
        hueView = view.findViewById(R.id.ambilwarna_viewHue);
        colorsList = (ListView) view.findViewById(R.id.colorsListView);
        satBriView = (AmbilWarnaHueSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
        hueCursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        satBriCursor = (ImageView) view.findViewById(R.id.ambilwarna_target);
        this.container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
        overlayView = view.findViewById(R.id.ambilwarna_overlay);
        alphaCursor = (ImageView)view.findViewById(R.id.ambilwarna_alphaCursor);
        alphaCheckered = (ImageView)view.findViewById(R.id.ambilwarna_alphaCheckered);
        alphaLayout = (RelativeLayout)view.findViewById(R.id.ambilwarna_alphaLayout);

        overlayView.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
        alphaCursor.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
        alphaCheckered.setVisibility(showAlpha ? View.VISIBLE : View.GONE);

        satBriView.setHue(getHue());
        hueView.setOnTouchListener(new ColorHueTouchListener(this));
        if(showAlpha)
            alphaCheckered.setOnTouchListener(new ColorAlphaTouchListener(this));
        satBriView.setOnTouchListener(new ColorSatBriTouchListener(this));

        // Cursor positions depend on measured sizes, which are not yet known at this point.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ColorLayoutListener(this, view));

        ColorSwatchAdapter adapter = new ColorSwatchAdapter(activity);
        colorsList.setAdapter(adapter);
        colorsList.setOnItemClickListener(new ColorItemClickListener(this));

        return view;
    }

    /**
     * Before onCreateView has run, activity and colorsList are null and only the value is stored.
     * After that, the color is also applied to the part on the avatar view and saved in the
     * palette under partTag, and the swatch list is redrawn.
     */
    public void setCurrentColor(int color){
        this.currentColor = color;

        if(activity != null && colorsList != null){
            activity.getAvatarView().setPartColor(partTag, color);
            palette.put(partTag, color);

            ColorSwatchAdapter adapter = ((ColorSwatchAdapter)colorsList.getAdapter());
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps hsv, alpha and partTag across activity recreation.
        setRetainInstance(true);

        // Throws unless the arguments hold "partTag", so the fragment must be built through
        // newInstance with a filled bundle.
        Bundle args = getArguments();
        if (args != null && args.getString("partTag") != null) {
            partTag = args.getString("partTag");
            currentColor = args.getInt("currentColor");
        } else {
            throw new IllegalArgumentException("Must be created through newInstance(...)");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView, where a saved partTag takes precedence over the arguments.
        outState.putString("partTag", partTag);
        outState.putInt("currentColor", this.currentColor);
    }
}
