package com.zenberix.livecore.viewmodels;

import com.baijiahulian.common.networkv2.h_2;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;

import g.c.d_2;
import g.c.i_2;
import g.c.v.c_2;

import java.util.List;

public interface DocListVM {
    /**
     * Returns a raw c_2 from g.c.v, not the g.c.d0.c_2 used by ChatVM, so no element type is
     * checked.
     */
    c_2 createPageChangeObservable();

    List<LPDocListViewModel.DocModel> getDocList();

    List<LPDocumentModel> getDocumentList();

    int getDocPageIndex();

    /**
     * Width comes before height here, unlike ChatVM.sendImageMessage; both are int, so a swap
     * still compiles.
     */
    void addPictureDocument(String name, String fileId, String groupId, int width,
                            int height, String urlInterface);

    /**
     * isDynamicPPT is an int, while hasAnim is a boolean.
     */
    void addDocument(String name, String fileId, String fileType, int isDynamicPPT, int currentStep,
                     String groupId, int pptSlidesTotal, boolean hasAnim);

    void deleteDocument(String fileId);

    i_2<LPResRoomDocAllModel> getObservableOfDocAll();

    d_2<LPDocumentModel> getObservableOfDocAdd();

    i_2<String> getObservableOfDocDelete();

    i_2<Integer> getObservableOfDocPageIndex();

    i_2<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    i_2<LPUploadDocModel> uploadImage(String imagePath);

    void uploadImageWithProgress(String imagePath, Object tag, h_2 progressListener2);

    void uploadImageWithProgress(String imagePath, long featureKey, Object tag, h_2 progressListener2);

    i_2<Boolean> uploadImageToPPT(String imagePath);

    void destroy();
}
