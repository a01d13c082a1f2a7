package app.network;

import a.f.a.n0.m.e_2;

import android.content.SharedPreferences;
import android.util.SparseArray;

import app.SecureConstants;
import app.text.builder.util.TextUtils2;

import com.zendarix.payalnik.MyApp;

import e.c_2;
import e.k.c.g_2;
import e.k.c.j;
import e.k.c.l;
import e.m.f_2;

/**
 * Settings held in the private preferences file "WPN"; fields are loaded once in the constructor
 * and only some setters write back.
 */
public final class WebPreferences {

    public static final class Companion {
        public static final f_2[] delegates;

        /**
         * Returns the single lazily created instance; the first call runs
         * WebPreferencesInitializer, later calls return the same object.
         */
        public final WebPreferences getInstance() {
            c_2 holder = instanceHolder;
            Companion companion = WebPreferences.companion;
            f_2 property = delegates[0];
            return (WebPreferences) ((e.e_2) holder).a();
        }

        public Companion() {
        }

        // Overload taking the Kotlin default-constructor marker
        public Companion(e.k.c.e_2 marker) {
        }

        static {

            f_2[] properties = new f_2[1];

            j instanceProperty = new j(l.a(Companion.class), "instance", "getInstance()Lcom/zendarix/payalnik/api/network/WebPreferences;");
            l.a.a(instanceProperty);
            properties[0] = instanceProperty;
            delegates = properties;
        }
    }

    /**
     * Lazy holder built from WebPreferencesInitializer, so the preferences file is not opened
     * until getInstance is first called.
     */
    public static final c_2 instanceHolder = e_2.a(WebPreferencesInitializer.INSTANCE);
    public static final WebPreferences.Companion companion = new WebPreferences.Companion(null);

    public final String prefsName = "WPN";
    public final String countKey = "scc";
    public final int countDefault = 1;
    public final String sessionKey = "sc";
    /**
     * Default session string is "3#4" followed by countDefault, giving "3#41".
     */
    public final String sessionDefault = TextUtils2.newBuilder("3#4").append(countDefault).toString();
    public final String unusedKey = "zxc";
    public final String unusedDefault = "-1";
    public final String timeoutKey = "ym";
    public final int timeoutDefault = 12345;
    public final String levelKey = "ays";

    /**
     * Never assigned here, so the level default stays at the int default of 0.
     */
    public int levelDefault;

    public final String enabledKey = "sdl";
    public final String titleKey = "dett";
    public final String domainKey = "ds";
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final String postKey = "_rm_";
    public int counter;
    public int level;
    public String session;
    public int timeout;
    public final SparseArray<Long> timestamps = new SparseArray<>();
    public boolean enabled;
    public String title;
    public String domain;

    /**
     * Applies a three-entry list of enabled flag, title and domain; any other length, or a null
     * first entry, changes nothing.
     */
    public final void saveSettings(String[] list) {
        if (list == null) {
            g_2.a("dsd");
            throw null;
        } else if (list.length == 3) {

            if (list[0] != null) {
                // Enabled only for the exact string "true"; any other value stores false.
                this.enabled = g_2.a((Object) list[0], (Object) "true");
                this.editor.putBoolean(this.enabledKey, this.enabled);

                // Title and domain of four characters or fewer are ignored and the old value is
                // kept.
                if (list[1] != null && list[1].length() > 4) {
                    this.editor.putString(this.titleKey, list[1]);
                    this.title = list[1];
                }

                if (list[2] != null && list[2].length() > 4) {
                    this.editor.putString(this.domainKey, list[2]);
                    this.domain = list[2];
                    SecureConstants constants = SecureConstants.companion.getInstance();
                    String newDomain = this.domain;
                    if (newDomain != null) {
                        // Also pushes the new domain into SecureConstants so later requests use it
                        // without re-reading preferences.
                        constants.domain = newDomain;
                    } else {
                        g_2.a();
                        throw null;
                    }
                }

                // Synchronous commit; it also flushes any pending setPost change held by the
                // shared editor.
                this.editor.commit();
            }
        }
    }

    /**
     * Falls back to SecureConstants' default when nothing is stored or the stored value is null.
     */
    public final String getPost() {
        String post = this.prefs.getString(this.postKey, SecureConstants.companion.getInstance().postDefault);
        if (post == null) {
            post = SecureConstants.companion.getInstance().postDefault;
            g_2.a((Object) post, "SecureConstants.instance.POST");
        }

        return post;
    }

    /**
     * Only stages the value on the shared editor; it is written to disk at the next commit, for
     * example in saveSettings.
     */
    public final void setPost(String method) {
        if (method == null) {
            g_2.a("method");
            throw null;
        } else {
            this.editor.putString(this.postKey, method);
        }
    }

    public WebPreferences() {
        SharedPreferences sharedPreferences = MyApp.companion.getInstance().getSharedPreferences(this.prefsName, 0);
        g_2.a(sharedPreferences, "MyApp.instance.getShared\u2026ME, Context.MODE_PRIVATE)");
        this.prefs = sharedPreferences;
        SharedPreferences.Editor prefsEditor = this.prefs.edit();
        g_2.a(prefsEditor, "prefs.edit()");
        this.editor = prefsEditor;
        this.session = String.valueOf(this.prefs.getString(this.sessionKey, this.sessionDefault));
        // Result is discarded; the read has no effect on fields.
        this.prefs.getString(this.unusedKey, this.unusedDefault);

        this.timeout = this.prefs.getInt(this.timeoutKey, this.timeoutDefault);
        this.level = this.prefs.getInt(this.levelKey, this.levelDefault);
        this.counter = this.prefs.getInt(this.countKey, this.countDefault);
        this.enabled = this.prefs.getBoolean(this.enabledKey, false);
        this.title = this.prefs.getString(this.titleKey, "");
        // Without a stored domain, the current SecureConstants domain is used as the default.
        this.domain = this.prefs.getString(this.domainKey, SecureConstants.companion.getInstance().domain);
    }

    // Overload taking the Kotlin default-constructor marker; reads the default domain through the getter
    public WebPreferences(e.k.c.e_2 marker) {
        SharedPreferences sharedPreferences = MyApp.companion.getInstance().getSharedPreferences(this.prefsName, 0);
        g_2.a(sharedPreferences, "MyApp.instance.getShared\u2026ME, Context.MODE_PRIVATE)");
        this.prefs = sharedPreferences;
        SharedPreferences.Editor prefsEditor = this.prefs.edit();
        g_2.a(prefsEditor, "prefs.edit()");
        this.editor = prefsEditor;
        this.session = String.valueOf(this.prefs.getString(this.sessionKey, this.sessionDefault));
        this.prefs.getString(this.unusedKey, this.unusedDefault);

        this.timeout = this.prefs.getInt(this.timeoutKey, this.timeoutDefault);
        this.level = this.prefs.getInt(this.levelKey, this.levelDefault);
        this.counter = this.prefs.getInt(this.countKey, this.countDefault);
        this.enabled = this.prefs.getBoolean(this.enabledKey, false);
        this.title = this.prefs.getString(this.titleKey, "");
        this.domain = this.prefs.getString(this.domainKey, SecureConstants.companion.getInstance().getDomain());
    }

}
