// Stand-in for Firebase Remote Config (its servers can't be had here): a fetch reads the server's
// values from stubs/remote_config.properties, or from the file that the system property
// remoteconfig.file names, and activates them. Every fetch reads the file again: the settings' minimum
// fetch interval is not kept.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Succeeds with true when the fetched values differ from the active ones; fails when none could be read. */
    public Task<Boolean> fetchAndActivate() {
        // Reads on the calling thread and returns a finished task; the library's fetch is
        // asynchronous.
        Properties fetched = new Properties();
        try (Reader in = new FileReader(System.getProperty("remoteconfig.file", "stubs/remote_config.properties"))) {
            fetched.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    /**
     * No in-app defaults are consulted, unlike the library.
     */
    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
