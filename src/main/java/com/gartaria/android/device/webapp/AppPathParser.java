/*
 * Wraps one configured app path and resolves it to a URL through ConfigAppPathToUrl, either
 * throwing on failure or falling back to a given default.
 */
package com.gartaria.android.device.webapp;

import com.gartaria.android.device.webapp.exception.InvalidConfigAppException;

/**
 * Parser for application path in config file.
 * See {@link ConfigAppPathToUrl}
 */
public class AppPathParser {
    private final String appPath;

    public AppPathParser(String appPath) {
        this.appPath = appPath;
    }

    /**
     * Returns the first three characters, e.g. "$0/app/index.html" gives "$0/", which matches the
     * ConfigAppPathToUrl prefixes; a path shorter than three characters makes substring throw.
     */
    public String getType() {
        return appPath.substring(0, 3);
    }

    public String getURL() throws InvalidConfigAppException {
        return ConfigAppPathToUrl.createFromConfigPath(appPath);
    }

    public String getUnresolvedPath() {
        return appPath;
    }

    /**
     * Any InvalidConfigAppException from resolving returns defaultValue instead.
     */
    public String getURLWithDefault(String defaultValue) {
        try {
            return ConfigAppPathToUrl.createFromConfigPath(appPath);
        } catch (InvalidConfigAppException e) {
            return defaultValue;
        }
    }

}
