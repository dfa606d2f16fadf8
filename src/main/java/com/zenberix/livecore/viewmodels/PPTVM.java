/*
 * Contract of the PPT view model. Page changes and page info go in through its methods, and the
 * nested interface pushes document lists, the current page and the page count to the view.
 */
package com.zenberix.livecore.viewmodels;



public interface PPTVM {

    /**
     * The PPT view the view model drives.
     */
    interface LPPPTFragmentInterface {
        void setDocList(java.util.List<com.zenberix.livecore.viewmodels.impl.LPDocListViewModel.DocModel> lists);

        void updatePage(int page, boolean smooth);

        void setMaxPage(int pages);
    }


    void changePage(String docId, int page);

    void updatePageInfo(String pic);

    void start();

    void stop();

    void destroy();

    int getCurrentPage();

    int getMaxPage();

    int getPPTIndex();
}
