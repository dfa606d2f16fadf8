package com.zenberix.wzzbvideoplayer.cache;

/**
 * The progress of caching the video being played. The player holds one while it plays and drops it
 * on release; nothing reads from it.
 */
public class CacheProgressTask {
}
