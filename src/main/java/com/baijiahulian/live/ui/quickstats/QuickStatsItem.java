package com.baijiahulian.live.ui.quickstats;

/**
 * One tag of the chat's quick stats (a tag and its count), with what the renderer needs to
 * animate it: whether it is new, its previous count, whether the count changed, and its order.
 */
public class QuickStatsItem {
    public String tag;
    public String count;
    public int previousCount;
    public boolean isNew;
    public boolean changed = true;
    public int order;
}
