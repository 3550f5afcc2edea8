/*
 * Checks JsonPreference on real default shared preferences. Values are stored as JSON text under
 * the key, and get falls back to the default while the key is absent. Both of its streams deliver
 * on the main thread.
 */
package sk.alvinex.dvideo2.data.prefs;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sk.alvinex.dvideo2.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsonPreferenceTest extends AppTestBase {

    /**
     * toString tags the value with the thread it runs on. Since subscribers call it, each recorded
     * string shows where that subscriber ran.
     */
    static class Item {
        String name;
        int count;

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }

        @Override
        public String toString() {
            return name + count + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other");
        }
    }

    @Test
    public void storesAsJsonAndEmitsOnTheMainThread() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        JsonPreference<Item> pref = new JsonPreference<>(prefs, "item", new Item("none", 0));
        List<String> changes = new ArrayList<>();
        List<String> latest = new ArrayList<>();
        // onChange is expected to emit only on set and delete, and onSubscribe to emit the current
        // value first, here the default.
        pref.onChange().subscribe(item -> changes.add(item.toString()));
        pref.onSubscribe().subscribe(item -> latest.add(item.toString()));
        assertEquals("none0@main", pref.get(Item.class).toString());

        pref.set(new Item("a", 1));
        // The raw preference holds the JSON text under the same key.
        assertEquals("{\"name\":\"a\",\"count\":1}", prefs.getString("item", null));
        assertEquals("a1@main", pref.get(Item.class).toString());

        pref.delete();
        assertFalse(prefs.contains("item"));
        // After delete the key is gone, and get returns the default again rather than null.
        assertEquals("none0@main", pref.get(Item.class).toString());

        // Runs anything posted to the main looper before the recorded lists are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // delete counts as a change and emits the default, so none0 is the last change.
        assertEquals(List.of("a1@main", "none0@main"), changes);
        assertEquals(List.of("none0@main", "a1@main", "none0@main"), latest);
    }
}
