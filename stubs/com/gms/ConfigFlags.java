// Stand-in for an outside library that can't be had here: the one member that UiHelper and
// ViewUtils call. It returns a plain flag value; this project does not use it otherwise.
package com.gms;

public final class ConfigFlags {
    public static int configValue() {
        return 0;
    }
}
