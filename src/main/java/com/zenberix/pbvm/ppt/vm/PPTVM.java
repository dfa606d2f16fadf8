package com.zenberix.pbvm.ppt.vm;

/**
 * The PPT shown: its page, the last page the viewer may turn to.
 */
public interface PPTVM {
    void updatePageInfo(String containerInfo);

    int getCurrentPage();

    int getMaxPage();

    int getPPTIndex();

    void start();

    void stop();

    void destroy();
}
