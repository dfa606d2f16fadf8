/*
 * Declares the document list for a room. Callers add picture or regular documents, delete them by
 * file id, and read the current lists and page index. They can also subscribe to full-list, add,
 * delete, page-index and list-changed streams, and upload images. Document adds arrive as a
 * Flowable; every other stream is an Observable.
 */
package com.zenberix.livecore.viewmodels;

import com.baijiahulian.common.networkv2.ProgressListener2;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public interface DocListVM {
    /**
     * Returns a raw Disposable from g.c.v, not the io.reactivex.subjects.ReplaySubject used by ChatVM, so no element type is
     * checked.
     */
    Disposable createPageChangeObservable();

    /**
     * Returns the nested DocModel of the LPDocListViewModel implementation, so this interface
     * depends on that class, unlike getDocumentList, which returns LPDocumentModel.
     */
    List<LPDocListViewModel.DocModel> getDocList();

    List<LPDocumentModel> getDocumentList();

    int getDocPageIndex();

    void addPictureDocument(String name, String fileId, String groupId, int width,
                            int height, String urlInterface);

    void addDocument(String name, String fileId, String fileType, int isDynamicPPT, int currentStep,
                     String groupId, int pptSlidesTotal, boolean hasAnim);

    void deleteDocument(String fileId);

    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    Flowable<LPDocumentModel> getObservableOfDocAdd();

    Observable<String> getObservableOfDocDelete();

    Observable<Integer> getObservableOfDocPageIndex();

    Observable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    Observable<LPUploadDocModel> uploadImage(String imagePath);

    /**
     * Neither progress overload returns anything, so upload progress reaches the caller only
     * through the ProgressListener2; the second overload differs only by its long featureKey.
     */
    void uploadImageWithProgress(String imagePath, Object tag, ProgressListener2 progressListener2);

    void uploadImageWithProgress(String imagePath, long featureKey, Object tag, ProgressListener2 progressListener2);

    Observable<Boolean> uploadImageToPPT(String imagePath);

    void destroy();
}
