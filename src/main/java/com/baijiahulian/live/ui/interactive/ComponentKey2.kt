/*
 * Holds four private integer ids, 1000 to 1003, and a public currentId that only the companion can
 * change.
 */
package com.baijiahulian.live.ui.interactive

interface ComponentKey2 {

    companion object Keys {

        private const val SPEAK = 1000
        private const val CONTROLLER = 1001
        private const val CHAT = 1002
        private const val LOADING = 1003
        /**
         * Starts at 1004.
         */
        var currentId = LOADING + 1
            private set

    }

}
