package com.zenberix.live.videomeeting

object Constants {
    /**
     * Both arrays hold three entries, the same count as Env has values. The Test and Beta entries come from the settings ei.dispatch.url and ei.lightning.url; both
     * point at this machine unless set.
     */
    val Hosts = arrayOf(
        System.getProperty("ei.dispatch.url", "http://localhost:${Integer.getInteger("ei.backend.port", 8360)}/"),
        System.getProperty("ei.dispatch.url", "http://localhost:${Integer.getInteger("ei.backend.port", 8360)}/"),
        "http://dispatch.example/"
    )

    val LTHosts = arrayOf(
        System.getProperty("ei.lightning.url", "ws://localhost:${Integer.getInteger("ei.lightning.port", 28000)}"),
        System.getProperty("ei.lightning.url", "ws://localhost:${Integer.getInteger("ei.lightning.port", 28000)}"),
        "wss://video-infra.example/signal",
    )
}
