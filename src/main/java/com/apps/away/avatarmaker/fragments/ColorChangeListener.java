/*
 * Empty interface; ColorPickerFragment holds a field of this type.
 */
package com.apps.away.avatarmaker.fragments;

public interface ColorChangeListener {
}
