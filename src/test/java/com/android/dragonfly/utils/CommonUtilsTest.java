/*
 * Robolectric tests of two CommonUtils helpers: getFilePath against a test media provider, and
 * needUpdateVersion's version comparison.
 */
package com.android.dragonfly.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.MediaStore;

import com.android.dragonfly.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void filePathOfAnAlbumImageOrNullWhenTheAlbumHasNoRow() {
        Robolectric.setupContentProvider(MainActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        String images = "content://media/external/images/media/";
        assertEquals("/sdcard/DCIM/1.jpg", CommonUtils.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse(images + "1")));
        // Media id 2 has no row in the provider, so the lookup gives null rather than a path.
        assertNull(CommonUtils.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse(images + "2")));
    }

    @Test
    public void newerVersionRule() {
        assertTrue(CommonUtils.needUpdateVersion("1.0", "1.1"));
        // Parts compare as numbers, not text: 9 is less than 10, so 1.9 to 1.10 is an update.
        assertTrue(CommonUtils.needUpdateVersion("1.9", "1.10"));
        // An extra part makes the version newer: 1.2 to 1.2.1 is an update, while 1.2.1 to 1.2 is
        // not.
        assertTrue(CommonUtils.needUpdateVersion("1.2", "1.2.1"));
        assertFalse(CommonUtils.needUpdateVersion("1.2", "1.2"));
        assertFalse(CommonUtils.needUpdateVersion("1.2.1", "1.2"));
        // The first part decides: 2 is greater than 1, so 1.9.9 is not an update.
        assertFalse(CommonUtils.needUpdateVersion("2.0", "1.9.9"));
    }
}
