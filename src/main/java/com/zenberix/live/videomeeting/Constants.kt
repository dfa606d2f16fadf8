package com.zenberix.live.videomeeting

object Constants {
    /**
     * Both arrays hold three entries, the same count as Env has values.
     */
    val Hosts = arrayOf(
        "http://test-dispatch.example/",
        "http://test-dispatch.example/",
        "http://dispatch.example/"
    )

    val LTHosts = arrayOf(
        "ws://172.16.40.227:28000",
        "ws://172.16.40.227:28000",
        "wss://video-infra.example/signal",
    )
}
