package com.zenberix.pbvm.ppt.vm;

import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;

import java.util.List;

import io.reactivex.Observable;

/**
 * The documents of the room as a list of pages, and the page shown.
 */
public interface DocListVM {
    List<LPDocListViewModel.DocModel> getDocList();

    /**
     * The index of the page shown in getDocList().
     */
    int getDocPageIndex();

    Observable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    Observable<Integer> getObservableOfDocPageIndex();

    void destroy();
}
