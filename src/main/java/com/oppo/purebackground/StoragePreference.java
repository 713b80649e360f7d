/*
 * A Preference drawn with the storage_item layout; every constructor sets that layout, so it
 * applies whether the preference is created from code or from XML attributes.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class StoragePreference extends Preference {
    public StoragePreference(Context context) {
        super(context);

        setLayoutResource(R.layout.storage_item);
    }
   public StoragePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.storage_item);
    }

    public StoragePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.storage_item);
    }

}
