package sk.alvinex.dvideo2.data.prefs;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Stores a reactive JSON into shared preferences.
 *
 * @param <T> type of object to be stored
 */
public class JsonPreference<T> {

    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;

    private PublishSubject<T> mPublishSubject;
    private BehaviorSubject<T> mBehaviorSubject;

    /**
     * The behavior subject starts with defaultValue, so a subscriber receives it even if nothing
     * was ever set.
     */
    public JsonPreference(SharedPreferences preferences, @NonNull String key, @NonNull T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.mPublishSubject = PublishSubject.create();
        this.mBehaviorSubject = BehaviorSubject.create(defaultValue);
    }

    /**
     * @return the currently stored value, the default value otherwise
     */
    @NonNull
    public T get(Class<T> cls) {
        return getObject(cls);
    }

    public boolean isSet() {
        return preferences.contains(key);
    }

    public void set(T val) {
        putObject(val);
    }

    /**
     * Both subjects emit defaultValue after removal, matching what get returns afterwards.
     */
    public void delete() {
        preferences.edit().remove(key).apply();
        mPublishSubject.onNext(defaultValue);
        mBehaviorSubject.onNext(defaultValue);
    }

    /**
     * Publish subject when new value is set
     *
     * @return observable with value that is set
     */
    public Observable<T> onChange() {
        // Emits only values set or deleted after subscribing, delivered on the main thread.
        return mPublishSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Behavior subject when pref is stored and when it changes
     *
     * @return current value is emitted when subscribed or new value when it changes
     */
    public Observable<T> onSubscribe() {
        // Emits the latest value on subscribe; the first one is defaultValue, not the stored JSON.
        return mBehaviorSubject.observeOn(AndroidSchedulers.mainThread());
    }

    private static final Gson GSON = new Gson();

    /**
     * Stores object as JSON in SharedPreferences under specific key and notifies subscribers
     *
     * @param val object to be stored. 'null' value are not supported
     */
    private void putObject(T val) {
        // Null is rejected because Gson would write "null" and subscribers would receive null.
        if (val == null)
            throw new IllegalArgumentException("object is null");

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is empty or null");
        }

        // apply writes asynchronously; subscribers are notified before the disk write completes.
        preferences.edit()
                .putString(key, GSON.toJson(val))
                .apply();
        mPublishSubject.onNext(val);
        mBehaviorSubject.onNext(val);
    }

    /**
     * If value stored with key is present, object is constructed from that value and returned,
     * otherwise the default value is used.
     * Object stored with key have to be instanceof given class, otherwise exception is thrown.
     *
     * @param cls class of returned object
     * @return instance of defined new object which type is instanceof givenType
     * @throws IllegalArgumentException Object storaged with key key is instanceof other class.
     */
    @SuppressWarnings("unchecked")
    private T getObject(Class<T> cls) {
        // The default is serialised so that a missing key and a stored key go through the same
        // fromJson path.
        String defaultObject = GSON.toJson(defaultValue);
        String jsonObject = preferences.getString(key, defaultObject);
        try {
            return GSON.fromJson(jsonObject, cls);
        } catch (Exception e) {
            throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
        }
    }
}
