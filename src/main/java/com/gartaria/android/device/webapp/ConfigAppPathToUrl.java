/*
 * Turns an app path from configuration into a URL string for the web view. A three-character
 * prefix picks one of five sources: a GartaRia folder on the primary external storage, the
 * GartaRia user server, a custom URL, the first external storage directory, or the bundled assets.
 * For the two storage sources, a missing file throws; server, URL and asset results are not
 * checked. A path with no known prefix is handled as a custom URL.
 */
package com.gartaria.android.device.webapp;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.webapp.exception.AppFileNotFoundException;
import com.gartaria.android.device.webapp.exception.InvalidConfigAppException;
import com.gartaria.android.device.webapp.exception.NoExternalStorageAvailable;

import java.io.File;
import java.util.Arrays;

public class ConfigAppPathToUrl {

    public static final String DEFAULT_CUSTOM_URL_SCHEME = "http";
    private static final String TAG = "ConfigAppPathToUrl";
    private static final String PATH_HEADER = "file:///";
    private static final String PATH_ASSET = "android_asset/";
    private static final String PATH_GARTARIA = "/GartaRia/";
    private static final String PATH_HTTP = "http://";

    /**
     * Each prefix is three characters and none starts another, so at most one branch of
     * createFromConfigPath matches.
     */
    public static String PATH_PREFIX_INTERNAL_STORAGE = "$0/";
    public static String PATH_PREFIX_GARTARIA_SERVER = "$1/";
    public static String PATH_PREFIX_CUSTOM_URL = "$2/";
    public static String PATH_PREFIX_EXTERNAL_STORAGE = "$3/";
    public static String PATH_PREFIX_ANDROID_ASSET = "$4/";
    public static final String PATH_GARTARIA_SERVER = PATH_HTTP + "user.cloud.example/users/";

    /**
     * The prefix selects the source; "$0/app/index.html" resolves under the GartaRia folder of
     * external storage. A path with no known prefix is read as a URL.
     */
    public static String createFromConfigPath(String appPathInConfig) throws InvalidConfigAppException {

        // Null and empty paths fail here instead of falling through to URL parsing.
        if (appPathInConfig == null || appPathInConfig.length() == 0) {
            throw new InvalidConfigAppException("No app configuration provided");
        }

        if (appPathInConfig.startsWith(PATH_PREFIX_INTERNAL_STORAGE)) {
            return createFromInternalStorageDir(appPathInConfig.substring(PATH_PREFIX_INTERNAL_STORAGE.length()));
        } else if (appPathInConfig.startsWith(PATH_PREFIX_GARTARIA_SERVER)) {
            return createFromGartaRiaServer(appPathInConfig.substring(PATH_PREFIX_GARTARIA_SERVER.length()));
        } else if (appPathInConfig.startsWith(PATH_PREFIX_CUSTOM_URL)) {
            return createFromCustomURL(appPathInConfig.substring(PATH_PREFIX_CUSTOM_URL.length()), DEFAULT_CUSTOM_URL_SCHEME);
        } else if (appPathInConfig.startsWith(PATH_PREFIX_EXTERNAL_STORAGE)) {
            return createFromExternalStorageDir(appPathInConfig.substring(PATH_PREFIX_EXTERNAL_STORAGE.length()));
        } else if (appPathInConfig.startsWith(PATH_PREFIX_ANDROID_ASSET)) {
            return createFromAndroidAsset(appPathInConfig.substring(PATH_PREFIX_ANDROID_ASSET.length()));
        }

        return createFromCustomURL(appPathInConfig, DEFAULT_CUSTOM_URL_SCHEME);
    }

    /**
     * Converts {@link com.gartaria.android.device.webapp.AppPathType#INTERNAL_STORAGE_GARTARIA} to its correspondance full path + schema url.
     */
    private static String createFromInternalStorageDir(String path) throws AppFileNotFoundException {
        String workingPath = Environment.getExternalStorageDirectory() + PATH_GARTARIA + path;
        return PATH_HEADER + assertFileExists(workingPath);
    }

    /**
     * Converts {@link AppPathType#GARTARIA_SERVER} to a valid url.
     * Does not make sure the file exists.
     */
    private static String createFromGartaRiaServer(String path) throws AppFileNotFoundException {
        // "demo/app" becomes PATH_GARTARIA_SERVER followed by "demo/app".
        return PATH_GARTARIA_SERVER + path;
    }

    /**
     * Converts real uri scheme
     *
     * @param defaultScheme the scheme to use if not specified by user
     */
    private static String createFromCustomURL(String path, String defaultScheme) throws InvalidConfigAppException {
        Uri uri;
        try {
            uri = Uri.parse(path);
            // A path with no scheme gets the default scheme and "://" put in front of it; a path
            // that already has a scheme is returned as parsed.
            if (uri.getScheme() == null) {
                Log.d(TAG, "Using default scheme: " + defaultScheme);
                uri = Uri.parse(defaultScheme + "://" + path);
            }
            return uri.toString();
        } catch (Exception ex) {
            String message = "Cannot parse uri " + path;
            Log.e(TAG, message + ": " + ex.getMessage(), ex);
            // Any parse failure is rethrown as InvalidConfigAppException carrying the original
            // message.
            throw new InvalidConfigAppException(ex.getMessage());
        }
    }

    private static String createFromExternalStorageDir(String path) throws NoExternalStorageAvailable, AppFileNotFoundException {
        String storageDirectoryState = Environment.getExternalStorageState();
        // Storage that is absent, unmounted or mounted read-only fails here.
        if (!storageDirectoryState.equals(Environment.MEDIA_MOUNTED)) {
            throw new NoExternalStorageAvailable(path);
        }
        // We get all external memory paths and use the first one
        String[] externalStorageDirs = Helper.getExtStorageDirectories();
        if (externalStorageDirs.length == 0) {
            throw new NoExternalStorageAvailable(path);
        }
        Log.i(TAG, "Found external storage dirs: " + Arrays.toString(externalStorageDirs));
        String extStorageDirectory = externalStorageDirs[0];
        // The path is appended with no separator added, so any separator must come from the
        // directory entry or from the path.
        String workingPath = extStorageDirectory + path;
        return PATH_HEADER + assertFileExists(workingPath);
    }

    /**
     * Returned under the asset URL, with no existence check.
     */
    private static String createFromAndroidAsset(String path) {
        return PATH_HEADER + PATH_ASSET + path;
    }

    public static String assertFileExists(String path) throws AppFileNotFoundException {
        final File file = new File(path);
        if (!file.exists()) {
            throw new AppFileNotFoundException(file);
        }
        return file.getAbsolutePath();
    }

}
