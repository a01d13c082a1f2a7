/*
 * Loads server settings from a private SharedPreferences file into fields when the singleton is
 * built, then writes changes back through one shared editor in saveSettings and setPost. The
 * singleton comes from instanceHolder, whose initializer calls the marker constructor, so the
 * first getInstance call reads every stored value. saveSettings also copies a new domain into
 * SecureConstants, which later readers of that object then see. getPost falls back to the
 * SecureConstants default method when nothing is stored.
 */
package app.network;

import kotlin.LazyKt;

import android.content.SharedPreferences;
import android.util.SparseArray;

import app.SecureConstants;
import app.util.TextUtils2;

import com.zendarix.payalnik.MyApp;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class WebPreferences {

    public static final class Companion {
        public static final KProperty[] delegates;

        /**
         * Casts the lazily built singleton; the first call runs WebPreferencesInitializer and so
         * loads all stored settings.
         */
        public final WebPreferences getInstance() {
            Lazy<Object> holder = instanceHolder;
            Companion companion = WebPreferences.companion;
            KProperty property = delegates[0];
            return (WebPreferences) holder.getValue();
        }

        public Companion() {
        }

        // Overload taking the Kotlin default-constructor marker
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        }

        static {

            KProperty[] properties = new KProperty[1];

            PropertyReference1Impl instanceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/zendarix/payalnik/api/network/WebPreferences;");
            Reflection.property1(instanceProperty);
            properties[0] = instanceProperty;
            delegates = properties;
        }
    }

    /**
     * Built on first getInstance, not at class load, because kotlin lazy defers the initializer.
     */
    public static final Lazy<Object> instanceHolder = LazyKt.lazy(WebPreferencesInitializer.INSTANCE);
    public static final WebPreferences.Companion companion = new WebPreferences.Companion(null);

    // The singleton, for Kotlin callers (WebPreferences.getInstance())
    public static WebPreferences getInstance() {
        return companion.getInstance();
    }

    public final String prefsName = "WPN";
    public final String countKey = "scc";
    public final int countDefault = 1;
    public final String sessionKey = "sc";
    public final String sessionDefault = TextUtils2.newBuilder("3#4").append(countDefault).toString();
    public final String unusedKey = "zxc";
    public final String unusedDefault = "-1";
    public final String timeoutKey = "ym";
    public final int timeoutDefault = 12345;
    public final String levelKey = "ays";

    /**
     * Left at 0, so level reads 0 when nothing is stored under levelKey.
     */
    public int levelDefault;

    public final String enabledKey = "sdl";
    public final String titleKey = "dett";
    public final String domainKey = "ds";
    public final SharedPreferences prefs;
    /**
     * Created once in the constructor; every write in this class goes through it and is stored
     * only on commit.
     */
    public final SharedPreferences.Editor editor;
    public final String postKey = "_rm_";
    public final String scheduleKey = "sch";
    public final String dataVersionKey = "ddv";
    public final String locationKey = "dsl";
    public int counter;
    public int level;
    public String session;
    public int timeout;
    public final SparseArray<Long> timestamps = new SparseArray<>();
    public boolean enabled;
    public String title;
    public String domain;
    /** Schedule value, data version and server location string from DDR's dd_sl line. */
    public int schedule;
    public int dataVersion;
    public String location;

    public final void saveSettings(String[] list) {
        if (list == null) {
            Intrinsics.checkParameterIsNotNull(list, "dsd");
            throw null;
        } else if (list.length == 3) {

            if (list[0] != null) {
                // Only the exact, case-sensitive text "true" enables; "True" or "yes" store false.
                this.enabled = Intrinsics.areEqual((Object) list[0], (Object) "true");
                this.editor.putBoolean(this.enabledKey, this.enabled);

                // Title and domain change only when longer than four characters: "abcd" keeps the
                // old value, "abcde" replaces it.
                if (list[1] != null && list[1].length() > 4) {
                    this.editor.putString(this.titleKey, list[1]);
                    this.title = list[1];
                }

                if (list[2] != null && list[2].length() > 4) {
                    this.editor.putString(this.domainKey, list[2]);
                    this.domain = list[2];
                    // Also updates the shared SecureConstants domain so code reading it there sees
                    // the new value.
                    SecureConstants constants = SecureConstants.companion.getInstance();
                    String newDomain = this.domain;
                    if (newDomain != null) {
                        constants.domain = newDomain;
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }

                // Synchronous commit of the values above.
                this.editor.commit();
            }
        }
    }

    public final String getPost() {
        // Reads the stored method, or the SecureConstants default; the null check covers a null
        // stored under postKey.
        String post = this.prefs.getString(this.postKey, SecureConstants.companion.getInstance().postDefault);
        if (post == null) {
            post = SecureConstants.companion.getInstance().postDefault;
            Intrinsics.checkExpressionValueIsNotNull((Object) post, "SecureConstants.instance.POST");
        }

        return post;
    }

    /**
     * Stores the request method and commits it, so getPost reads it back at once.
     */
    public final void setPost(String method) {
        if (method == null) {
            Intrinsics.checkParameterIsNotNull(method, "method");
            throw null;
        } else {
            this.editor.putString(this.postKey, method);
            this.editor.commit();
        }
    }

    public WebPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; field initializers such as prefsName have already run
        // before this body.
        SharedPreferences sharedPreferences = MyApp.Companion.getInstance().getSharedPreferences(this.prefsName, 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "MyApp.instance.getShared\u2026ME, Context.MODE_PRIVATE)");
        this.prefs = sharedPreferences;
        SharedPreferences.Editor prefsEditor = this.prefs.edit();
        Intrinsics.checkExpressionValueIsNotNull(prefsEditor, "prefs.edit()");
        this.editor = prefsEditor;
        // String.valueOf turns a null result into the text "null", so session is never null.
        this.session = String.valueOf(this.prefs.getString(this.sessionKey, this.sessionDefault));
        this.prefs.getString(this.unusedKey, this.unusedDefault);

        this.timeout = this.prefs.getInt(this.timeoutKey, this.timeoutDefault);
        this.level = this.prefs.getInt(this.levelKey, this.levelDefault);
        this.counter = this.prefs.getInt(this.countKey, this.countDefault);
        this.enabled = this.prefs.getBoolean(this.enabledKey, false);
        this.title = this.prefs.getString(this.titleKey, "");
        // Falls back to the SecureConstants domain read at construction time.
        this.domain = this.prefs.getString(this.domainKey, SecureConstants.companion.getInstance().domain);
        this.schedule = this.prefs.getInt(this.scheduleKey, 0);
        this.dataVersion = this.prefs.getInt(this.dataVersionKey, 0);
        this.location = this.prefs.getString(this.locationKey, null);
    }

    // Overload taking the Kotlin default-constructor marker; reads the default domain through the getter
    public WebPreferences(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        SharedPreferences sharedPreferences = MyApp.Companion.getInstance().getSharedPreferences(this.prefsName, 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "MyApp.instance.getShared\u2026ME, Context.MODE_PRIVATE)");
        this.prefs = sharedPreferences;
        SharedPreferences.Editor prefsEditor = this.prefs.edit();
        Intrinsics.checkExpressionValueIsNotNull(prefsEditor, "prefs.edit()");
        this.editor = prefsEditor;
        this.session = String.valueOf(this.prefs.getString(this.sessionKey, this.sessionDefault));
        this.prefs.getString(this.unusedKey, this.unusedDefault);

        this.timeout = this.prefs.getInt(this.timeoutKey, this.timeoutDefault);
        this.level = this.prefs.getInt(this.levelKey, this.levelDefault);
        this.counter = this.prefs.getInt(this.countKey, this.countDefault);
        this.enabled = this.prefs.getBoolean(this.enabledKey, false);
        this.title = this.prefs.getString(this.titleKey, "");
        this.domain = this.prefs.getString(this.domainKey, SecureConstants.companion.getInstance().getDomain());
        this.schedule = this.prefs.getInt(this.scheduleKey, 0);
        this.dataVersion = this.prefs.getInt(this.dataVersionKey, 0);
        this.location = this.prefs.getString(this.locationKey, null);
    }

}
