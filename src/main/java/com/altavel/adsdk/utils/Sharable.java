/*
 * Lets an object travel in an Intent or Bundle without being serialized, as long as sender and
 * receiver share one process. Each write must be matched by exactly one read. The map holds the
 * object until it is taken, and a second read of the same parcel finds nothing and yields null.
 */
package com.altavel.adsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Only a lookup key is written into the Parcel; the wrapped object itself
 * is kept in a static in-process map until the receiving side takes it out.
 */
public final class Sharable<T> implements Parcelable
{
    private String tag = null;

    private T value;

    /**
     * 构造函数
     */
    public Sharable(T t, String tag)
    {
        this.tag = tag;
        this.value = t;
    }

    /**
     * 构造函数
     */
    public Sharable(Parcel src)
    {
        readFromParcel(src);
    }

    public T get()
    {
        return this.value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Example key: elapsedRealtime 5000 plus hashCode 42 gives 5042. Two values whose sums
        // coincide overwrite each other in the map. A null value is written under key 0 and reads
        // back as null.
        long key = (value != null) ? (SystemClock.elapsedRealtime() + value.hashCode()) : 0L;
        dest.writeLong(key);
        put(key, value);
    }

    private void readFromParcel(Parcel src)
    {
        long key = src.readLong();
        // The cast is unchecked; a key that was never put, or was already taken, gives a null
        // value.
        value = (T) take(key);
    }

    public static final Parcelable.Creator<Sharable> CREATOR = new Creator<Sharable>() {

        @SuppressWarnings("unused")
        @Override
        public Sharable[] newArray(int size)
        {
            return (new Sharable[size]);
        }

        @Override
        public Sharable createFromParcel(Parcel parcel)
        {
            return new Sharable(parcel);
        }
    };

    /**
     * Entries leave only through take, so the object of a parcel that is never read stays
     * referenced; the capacity 3 is only a sizing hint.
     */
    private static final Map<Long, Object> pending = new HashMap<Long, Object>(3);

    private static synchronized void put(long key, Object value)
    {
        pending.put(key, value);
    }

    private static synchronized Object take(long key)
    {
        return pending.remove(key);
    }
}
