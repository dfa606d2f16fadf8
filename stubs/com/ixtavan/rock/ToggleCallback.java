// Stand-in for the feature-toggle client's callback (Rock, not to be had here).
package com.ixtavan.rock;

import com.ixtavan.rock.http.pojo.Toggle;

public interface ToggleCallback {
    void onSuccess(Toggle toggle);

    void onFailure(Exception exception);
}
