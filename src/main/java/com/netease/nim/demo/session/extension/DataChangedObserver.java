/*
 * Serializable callback interface that receives the changed data, of type T.
 */
package com.netease.nim.demo.session.extension;

import java.io.Serializable;

public interface DataChangedObserver<T> extends Serializable {
    void onChanged(T changeData);
}
