/*
 * Writes a collection of Parcelables to a Parcel as a count plus a typed list, and reads it back
 * as an ArrayList, using a count of -1 to stand for null.
 */
package com.bririlor.android.handset.vo.courseTemplate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class ParcelableCollection {

    public static final <T extends Parcelable> void parcelCollection(Parcel out, Collection<T> collection) {
        // writeTypedList also records its own length; the leading count only lets
        // unparcelCollection tell null from a list.
        if (collection != null) {
            out.writeInt(collection.size());
            out.writeTypedList(new ArrayList(collection));
        }
        else {
            out.writeInt(-1);
        }
    }

    public static final <T extends Parcelable> Collection<T> unparcelCollection(Parcel in, Parcelable.Creator<T> creator) {
        int size = in.readInt();

        ArrayList<T> collection;
        if (size >= 0) {
            collection = new ArrayList(size);
            in.readTypedList(collection, creator);
        }
        else {
            collection = null;
        }

        return collection;
    }
}
