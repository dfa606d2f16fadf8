/*
 * Queues notifications and shows them one at a time on an LPNotificationToast. addNotification
 * adds a notification only when no queued one has the same type, so the queue holds at most one
 * per type. start begins a timer that takes one queued item each tick, and stop hides the toast,
 * ends the timer and empties the queue.
 */
package com.zenberix.livecore.manager;

import android.content.Context;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.LPRxUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LPNotificationManager {
    private Context mContext ;

    private BlockingQueue<LPNotification> queue = new LinkedBlockingQueue<>();

    LPNotificationToast mLPNotificationToast ;

    public LPNotificationManager(Context context){
        mContext = context ;
        mLPNotificationToast = new LPNotificationToast(context);
    }

    public void addNotification(LPNotification notification){
        // Relies on LPNotification.equals, so a notification with the same type, content and
        // status is ignored.
        if ( queue.contains(notification)) {
            return ;
        }
        boolean isExist = false ;
        Iterator<LPNotification> iterator = queue.iterator();
        while (iterator.hasNext()) {
            LPNotification n = iterator.next();
            if (n.type == notification.type ){
                // A Finish arriving while a Start of the same type is still queued removes the
                // Start and adds nothing, so neither is shown. Any other same-type arrival is
                // dropped.
                if (n.status == LPConstants.LPNotificationStatusType.Start && notification.status == LPConstants.LPNotificationStatusType.Finish) {
                    queue.remove(n);
                }
                isExist = true ;
                break ;
            }
        }
        if (!isExist) {
            queue.add(notification);
        }
    }

    Disposable mDispose ;

    public void start(){
        // The first tick fires at once, then one every 3 seconds on the main thread, so each shown
        // notification stays up until the next tick replaces or hides it.
        mDispose = Observable.interval(0L, 3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        try {
                            // Waits at most 10 ms, because this runs on the main thread; an empty
                            // queue returns null, and the toast is then hidden.
                            LPNotification notification = queue.poll(10, TimeUnit.MILLISECONDS);
                            if (notification != null) {
                                mLPNotificationToast.show(notification.content, -1);
                            } else {
                                mLPNotificationToast.hide();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void stop(){
        mLPNotificationToast.hide();
        // Ending the interval keeps ticks from showing items again after clear.
        LPRxUtils.unSubscribe(mDispose);
        if(queue != null){
            queue.clear();
        }
    }
}
