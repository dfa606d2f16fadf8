// Stand-in for RxPermissions (not served): minimal working runtime-permission requests, written from this app's callers.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.ReplaySubject;

/** Headless fragment that asks the system and publishes one result per asked permission. */
public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;
    private final List<String> pendingNames = new ArrayList<>();
    private final List<ReplaySubject<Permission>> pendingSubjects = new ArrayList<>();

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void ask(String[] permissions, List<ReplaySubject<Permission>> subjects) {
        for (int i = 0; i < permissions.length; i++) {
            pendingNames.add(permissions[i]);
            pendingSubjects.add(subjects.get(i));
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) return;
        for (int i = 0; i < permissions.length; i++) {
            int index = pendingNames.indexOf(permissions[i]);
            if (index < 0) continue;
            pendingNames.remove(index);
            ReplaySubject<Permission> subject = pendingSubjects.remove(index);
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }
}
