// Stand-in for material-dialogs 0.9.x (served only built on the old support library, whose res aapt can't link
// beside AndroidX): the real library's API as this app calls it.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
