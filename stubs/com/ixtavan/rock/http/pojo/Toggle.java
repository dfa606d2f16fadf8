// Stand-in for the feature-toggle client's toggle model (Rock, not to be had here).
package com.ixtavan.rock.http.pojo;

import java.util.HashMap;
import java.util.Map;

/** One feature toggle: on or off, with its string parameters. */
public class Toggle {
    public String name;
    public boolean isAllow;
    public Map<String, String> params;

    public Toggle() {
    }

    public Toggle(String name, boolean isAllow, Map<String, String> params) {
        this.name = name;
        this.isAllow = isAllow;
        this.params = params == null ? null : new HashMap<>(params);
    }
}
