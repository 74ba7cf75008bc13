package com.velvetec.provider.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.OneTimeWorkRequest;
import com.velvetec.workmanager.Worker;
import com.velvetec.workmanager.datatypes.WorkerParameters;

public class BaseFinalStageWorker extends Worker {

    public BaseFinalStageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            String message = "BaseFinalStageWorker with jobID : " + getId();
            try {
                char c = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                int i = 51 - TextUtils.indexOf("", '0', 0);
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                // Hands the message to a class resolved at runtime.
                ((Class<?>) com.velvetec.client.valueOf.CancelReason(c, i,
                        9408 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)))
                        .getMethod("getCode", String.class).invoke(null, message);
            } catch (Throwable e) {
                // Reflective calls wrap the target's exception, so the cause is rethrown to
                // surface the invoked method's own exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The input data is passed through unchanged as the output data.
            return Result.success(getInputData());
        } catch (Throwable undeclared) {
            // Rethrows the checked Throwable without wrapping it, since doWork declares none.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The tag is the class name, so one tag covers every request built here.
     */
    public static OneTimeWorkRequest getCode() {
        final Class<? extends Worker> workerClass = BaseFinalStageWorker.class;
        return new OneTimeWorkRequest.Builder(workerClass)
                .addTag("BaseFinalStageWorker")
                .build();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
