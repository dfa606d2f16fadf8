package com.netease.nim.uikit.business.search.view;

import io.reactivex.functions.Function;

/**
 * Passes the query text through unchanged after starting a search in the panel.
 */
public final class FilterQueryMapper implements Function {
    public final FilterMemberListPanel filterPanel;

    public FilterQueryMapper(FilterMemberListPanel filterMemberListPanel) {
        this.filterPanel = filterMemberListPanel;
    }

    @Override
    public final Object apply(Object o) {
        CharSequence it = (CharSequence) o;
        this.filterPanel.startSearchAndGet(it);
        return it;
    }
}
