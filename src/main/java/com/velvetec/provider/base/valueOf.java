package com.velvetec.provider.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvetec.internal.CollectRootDataWorker;
import com.velvetec.workmanager.WorkManager;
import com.velvetec.workmanager.datatypes.WorkInfo;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/** Observes work by id and reports finished work to a callback. */
public abstract class valueOf<DataInput> {
    /**
     * The context is held weakly, so this object does not keep it alive.
     */
    public final WeakReference<Context> getCode;
    public CollectRootDataWorker valueOf_2;
    /**
     * The lock is static, so registration and cancellation are serialized across every instance.
     */
    public static final Object values = new Object();
    public HashSet<String> CancelReason = new HashSet<>();

    public valueOf(Context context) {
        getCode = new WeakReference<>(context);
        // Throws ClassCastException when WorkManager returns an instance of any other type.
        valueOf_2 = (CollectRootDataWorker) WorkManager.getInstance(context);
    }

    public final boolean values(@NonNull final String uuid, @NonNull final CancelReason<WorkInfo> callback) {
        try {
            synchronized (values) {
                // Each id is observed once; a repeated id returns false and adds no second
                // observer.
                if (this.CancelReason.contains(uuid.toString())) {
                    return false;
                }
                Observer observer = new Observer() {
                    @Override
                    public void update(Observable observable, Object arg) {
                        if (arg instanceof WorkInfo) {
                            WorkInfo info = (WorkInfo) arg;
                            if (info.getState().isFinished()) {
                                callback.values(info);
                            }
                        }
                    }
                };
                valueOf_2.BuildConfig(uuid).CancelReason(observer);
                // The id is recorded only after the observer is attached, so a failure leaves the
                // set unchanged and returns false.
                this.CancelReason.add(uuid.toString());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean BuildConfig() {
        try {
            synchronized (values) {
                for (String givenUUIDString : this.CancelReason) {
                    // Removes every observer of the id, including ones not added here.
                    valueOf_2.BuildConfig(givenUUIDString).deleteObservers();
                    // A string that is not a UUID throws here; ids handled before it stay
                    // cancelled, the set is not cleared and false is returned.
                    valueOf_2.cancelWorkById(UUID.fromString(givenUUIDString));
                }
                this.CancelReason.clear();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
