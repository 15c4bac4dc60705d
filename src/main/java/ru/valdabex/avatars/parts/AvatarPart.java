/*
 * AvatarPart stands for one selectable piece of an avatar and also for a group of such pieces. A
 * part with no children keeps itself as its only sibling, and addPart replaces that self entry
 * before it appends more. Children point upward through parent, so a lock set on a child spreads
 * to each ancestor. Parts travel between Android components as Parcels and can also go through
 * Java serialization. Display order comes from position, and each part fills one grid cell.
 */
package ru.valdabex.avatars.parts;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class AvatarPart implements Parcelable, AsymmetricItem, Serializable, Comparable {
    // Fixed, and the field names kept, so saved avatars still read: lane is the colour, leading
    // multiselect, ready nullable and marked colorize.
    private static final long serialVersionUID = -511408525745676905L;
    protected String name;
    protected int index;
    protected int position = -1;
    protected String label;
    protected int lane = -1;
    /**
     * Holds this part's children; a childless part holds the one-element array of itself, a
     * sentinel that addPart, writeToParcel and the Parcel constructor all test for.
     */
    protected AvatarPart[] siblings;
    protected boolean leading = false;
    protected boolean ready = false;
    protected String extension = "png";
    protected AvatarPart parent;
    private boolean marked;
    private boolean locked = false;

    public AvatarPart(String name, int index, int position, String label, boolean multiselect, boolean nullable) {
        this.name = name;
        this.index = index;
        this.position = position;
        this.label = label;
        this.leading = multiselect;
        this.ready = nullable;
        siblings = new AvatarPart[1];
        siblings[0] = this;
        parent = null;
    }

    public AvatarPart() {
        siblings = new AvatarPart[1];
        siblings[0] = this;
        parent = null;
    }

    public void setParent(AvatarPart parent) {
        this.parent = parent;
    }

    public void setColorizable(boolean colorizable) {
        this.marked = colorizable;
    }

    public int getColor() {
        return lane;
    }

    /**
     * The same value climbs the whole parent chain, so unlocking a child also unlocks every
     * ancestor above it.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (parent != null) {
            parent.setLocked(locked);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The label falls back to the first name given; later renames leave it alone unless
        // setLabel changes it.
        if (label == null) {
            label = name;
        }
        this.name = name;
    }

    public void addPart(AvatarPart part) {
        part.setParent(this);
        // The first added child overwrites the self sentinel instead of being appended, so a group
        // with one child holds just that child; each later child grows the array by one, for
        // example from length 1 to 2.
        if (siblings[0] == this) {
            siblings[0] = part;
        } else {
            siblings = Arrays.copyOf(siblings, siblings.length + 1);
            siblings[siblings.length - 1] = part;
        }
    }

    public void setMultiselect(boolean multiselect) {
        this.leading = multiselect;
        // A multiselect part is always nullable; clearing multiselect leaves nullable unchanged.
        if (this.leading) {
            this.ready = true;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setSiblings(AvatarPart[] siblings) {
        // The array is stored as given, and each non-null entry gets this part as its parent; null
        // entries are skipped, so the null placeholder read from a leaf's parcel passes through.
        this.siblings = siblings;
        for (AvatarPart sibling : siblings) {
            if (sibling != null) {
                sibling.setParent(this);
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public boolean isColorizable() {
        return marked;
    }

    public void setColor(int color) {
        this.lane = color;
    }

    public AvatarPart[] getSiblings() {
        return siblings;
    }

    /**
     * For example, name "hair", index 3 and the default extension "png" give "hair_3.png";
     * toString returns the same text.
     */
    public String getFileName() {
        return name + "_" + index + "." + extension;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    public AvatarPart(Parcel in) {
        name = in.readString();
        index = in.readInt();
        position = in.readInt();
        label = in.readString();
        lane = in.readInt();
        extension = in.readString();
        leading = in.readByte() != 0;
        ready = in.readByte() != 0;
        locked = in.readByte() != 0;
        parent = null;
        ArrayList<AvatarPart> list = new ArrayList<>();
        if (list != null) {
            // Children are read recursively through CREATOR; a leaf's parcel carries a single null
            // entry, which arrives as a one-element array holding null.
            in.readTypedList(list, AvatarPart.CREATOR);
            setSiblings(list.toArray(new AvatarPart[list.size()]));
        }
        // That null entry, or an empty list, is turned back into the self sentinel so the part
        // reads as childless again.
        if (siblings == null || siblings.length == 0 || siblings[0] == null) {
            siblings = new AvatarPart[1];
            siblings[0] = this;
        }

    }

    /**
     * Android looks this field up by name to rebuild parts, and createFromParcel also drives the
     * recursive child read above.
     */
    public static final Creator<AvatarPart> CREATOR = new Creator<AvatarPart>() {
        @Override
        public AvatarPart createFromParcel(Parcel in) {
            return new AvatarPart(in);
        }

        @Override
        public AvatarPart[] newArray(int size) {
            return new AvatarPart[size];
        }
    };

    public boolean isMultiselect() {
        return leading;
    }
    public AvatarPart getParent() {
        return parent;
    }
    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setExtension(String extension) {
        if (extension != null) {
            this.extension = extension;
        }
    }

    public String getExtension() {
        return extension;
    }

    public void setNullable(boolean nullable) {
        this.ready = nullable;
    }

    public boolean isNullable() {
        return ready;
    }

    @Override
    public int compareTo(Object o) {
        // оперделяем приоритет отображения
        AvatarPart part = (AvatarPart) o;
        // Lower position sorts first, and only the sign of 10 or -10 matters; for example,
        // positions 3 and 5 give -10. A non-AvatarPart argument fails the cast with
        // ClassCastException.
        if (position > part.getPosition()) {
            return 10;
        } else if (position < part.getPosition()) {
            return -10;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(position);
        dest.writeString(label);
        dest.writeInt(lane);
        dest.writeString(extension);
        dest.writeByte((byte) (leading ? 1 : 0));
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        ArrayList<AvatarPart> list = new ArrayList<>();
        // if we have parts we write it
        if (siblings[0] != this) {
            for (AvatarPart part : siblings) {
                list.add(part);
            }
            dest.writeTypedList(list);
        } else {
            // A leaf still writes a list, holding one null, so the reader always finds a typed
            // list where it expects one.
            list.add(null);
            dest.writeTypedList(list);
        }
    }
    /**
     * A part takes one cell of the grid.
     */
    @Override
    public int getColumnSpan() {
        return 1;
    }

    @Override
    public int getRowSpan() {
        return 1;
    }

    @Override
    public String toString() {
        return getFileName();
    }
}
