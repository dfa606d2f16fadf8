package com.zenberix.pbvm.ppt.vm.impl;

import java.util.List;

/**
 * The view that shows the PPT (LPPPTView) as LPPPTViewModel drives it.
 */
public interface LPPPTFragmentInterface {
    void setDocList(List<LPDocListViewModel.DocModel> docModels);

    void updatePage(int page, boolean byUser);

    void setMaxPage(int maxPage);
}
