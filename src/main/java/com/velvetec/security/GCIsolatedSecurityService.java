/*
 * Runs as an Android service whose onBind hands clients a binder that searches the process's mount
 * table. Its valueOf splits the argument on commas and reads /proc/self/mounts line by line. It
 * stops at the first line containing any of the patterns. On an exception it passes the error to a
 * reporting method found through reflection, and it returns an empty string if that call returns
 * normally. onCreate and onDestroy only call the superclass.
 */
package com.velvetec.security;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velvetec.client.valueOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GCIsolatedSecurityService extends Service {
    public final BuildConfig.values securityCheck = new BuildConfig.values() {
        // Scans /proc/self/mounts for the first line containing any of the comma-separated patterns
        // and returns "<found>&&&<matching line>".
        @Override
        public final String valueOf(String patternList) {
            // An empty patternList splits into one empty pattern, which every line contains, so
            // the file's first line is returned.
            String[] patterns = patternList.split(",");
            File file = new File("/proc/self/mounts");
            String result = "";
            BufferedReader bufferedReader = null;
            InputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                StringBuilder sb = new StringBuilder("");
                boolean found = false;
                int matches = 0;
                while (true) {
                    String line = bufferedReader.readLine();
                    // The loop ends at end of file or right after a line has matched, so sb holds
                    // at most one line. For example, patterns "a,b" against the lines "x", "xb"
                    // and "a" give "true&&&xb".
                    if (line == null || matches != 0) {
                        break;
                    }
                    for (String pattern : patterns) {
                        if (line.contains(pattern)) {
                            sb.append(line);
                            matches++;
                            // Leaves the pattern loop, so a line matching several patterns is
                            // appended once.
                            break;
                        }
                    }
                }
                if (matches > 0) {
                    found = true;
                }
                // With no match this gives "false&&&"; result stays empty only when an exception
                // was caught.
                result = found + "&&&" + sb.toString();
            } catch (Exception e) {
                reportError(e);
            } finally {
                // The streams are closed separately, so the file stream is still closed when the
                // reader was never created; close errors are ignored.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return result;
        }

        // Reports the exception through a reflectively resolved static method; failures of that call propagate.
        private void reportError(Exception exception) {
            // These arguments match the parameter list requested in the reflective lookup below: a
            // Throwable, a message pattern with a {0} placeholder, and an array holding the
            // exception message.
            Object[] args = {exception, "An exception occurred while checking method 14 is present. Details: {0}",
                    new Object[]{exception.getMessage()}};
            try {
                char first = (char) TextUtils.indexOf("", "");
                int second = KeyEvent.normalizeMetaState(0) + 52;
                float maxVolume = AudioTrack.getMaxVolume();
                // With a positive maximum volume this gives 9408, a zero volume gives 9409, and a
                // negative value gives 9410.
                int third = 9409 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                Class<?> target = (Class<?>) valueOf.CancelReason(first, second, third);
                // A null target means the looked-up method is static; exceptions it throws arrive
                // wrapped in InvocationTargetException.
                target.getMethod("BuildConfig", Throwable.class, String.class, Object[].class).invoke(null, args);
            } catch (Throwable th) {
                // Unwraps a reflective wrapper so that the reported method's own exception
                // propagates; failures without a cause, such as a missing method, propagate as
                // they are.
                Throwable cause = th.getCause();
                throw sneakyThrow(cause != null ? cause : th);
            }
        }

        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Every bind returns the same field instance, so all clients share one object.
        return this.securityCheck;
    }
}
