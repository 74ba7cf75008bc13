package com.velvetec.internal;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Holder for the PVS settings; each field comment names the JSON key it is read from and written
 * to.
 */
public final class CancelReason {

  // pvsUrl
  public String getCode = "";

  // pvsTimeout
  public int valueOf_2 = 0;

  // pvsCloudProjectNumber
  public long values = 0L;

  // pvsEnabled
  public boolean CancelReason = false;

  // pvsRetryAttempts
  public int BuildConfig;

  // pvsRecheckInterval
  public int put;

  // pvsMaximumWaitingDuration
  public int fromCode;

  // pvsLongMaximumWaitingDuration
  public int CustomFields;

  // pvsResponseClientValidTime
  public int getMessage;

  // pvsKey
  public String keySet = "";

  // writeLogAsynchronously
  public boolean ClientDeviceConfigListenerNotFoundException;

  public CancelReason() {
  }

  public CancelReason(String url, int timeout, long cloudProjectNumber, boolean enabled, int retryAttempts, int recheckInterval, int maximumWaitingDuration, int longMaximumWaitingDuration, int responseClientValidTime, boolean writeLogAsynchronously, String key) {
    this.getCode = url;
    this.valueOf_2 = timeout;
    this.values = cloudProjectNumber;
    this.CancelReason = enabled;
    this.BuildConfig = retryAttempts;
    this.put = recheckInterval;
    this.fromCode = maximumWaitingDuration;
    this.CustomFields = longMaximumWaitingDuration;
    this.getMessage = responseClientValidTime;
    this.ClientDeviceConfigListenerNotFoundException = writeLogAsynchronously;
    this.keySet = key;
  }

  public final String BuildConfig() {
    return getCode;
  }

  public final int valueOf() {
    return valueOf_2;
  }

  public final long CancelReason() {
    return values;
  }

  public final boolean get() {
    return CancelReason;
  }

  public final int values() {
    return BuildConfig;
  }

  public final int getCode() {
    return put;
  }

  public final int put() {
    return fromCode;
  }

  public final int fromCode() {
    return CustomFields;
  }

  public final int ClientDeviceConfigListenerNotFoundException() {
    return getMessage;
  }

  public final boolean CustomFields() {
    return ClientDeviceConfigListenerNotFoundException;
  }

  public final String getMessage() {
    return keySet;
  }

  /**
   * True only when a URL is set, the cloud project number is above zero and the enabled flag is
   * on; a null or empty URL counts as unset.
   */
  public final boolean remove() {
    return !TextUtils.isEmpty(this.getCode) && this.values > 0L && this.CancelReason;
  }

  /**
   * Writes every field, defaults included, so the result always carries all eleven keys.
   */
  public final JSONObject clear() throws Exception {
    try {
      JSONObject json = new JSONObject();

      try {
        json.put("pvsUrl", this.getCode);
        json.put("pvsTimeout", this.valueOf_2);
        json.put("pvsCloudProjectNumber", this.values);
        json.put("pvsEnabled", this.CancelReason);
        json.put("pvsRetryAttempts", this.BuildConfig);
        json.put("pvsRecheckInterval", this.put);
        json.put("pvsMaximumWaitingDuration", this.fromCode);
        json.put("pvsLongMaximumWaitingDuration", this.CustomFields);
        json.put("pvsResponseClientValidTime", this.getMessage);
        json.put("writeLogAsynchronously", this.ClientDeviceConfigListenerNotFoundException);
        json.put("pvsKey", this.keySet);
        return json;
      } catch (Exception e) {
        // The failure is reported first and then rethrown, so callers still see an exception.
        Object[] args = new Object[]{e.getMessage()};

        // Reports the failure through a reflectively resolved class
        try {
          char first = (char) Color.blue(0);
          int length = 52 - (KeyEvent.getMaxKeyCode() >> 16);
          float minVolume = AudioTrack.getMinVolume();
          ((Class<?>) com.velvetec.client.valueOf.CancelReason(first, length,
              9408 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
              .getMethod("BuildConfig", Throwable.class, String.class, Object[].class)
              .invoke(null, e, "Error while converting PVS config to JSON: {0}.", args);
        } catch (Throwable t) {
          // Reflection wraps an exception thrown by the reporting method; its cause is thrown in
          // place of the original exception.
          Throwable cause;
          if ((cause = t.getCause()) != null) {
            throw cause;
          }

          throw t;
        }

        throw e;
      }
    } catch (Throwable t) {
      // Lets checked and unchecked throwables out unchanged while the method declares only
      // Exception.
      throw rethrow(t);
    }
  }

  /**
   * A missing key keeps its default: empty string, zero or false. A present value that cannot be
   * read as the expected type throws.
   */
  public static CancelReason values(@NonNull JSONObject json) throws Exception {
    try {
      CancelReason config = new CancelReason();

      try {
        if (json.has("pvsUrl")) {
          config.getCode = json.getString("pvsUrl");
        }

        if (json.has("pvsTimeout")) {
          config.valueOf_2 = json.getInt("pvsTimeout");
        }

        if (json.has("pvsCloudProjectNumber")) {
          config.values = json.getLong("pvsCloudProjectNumber");
        }

        if (json.has("pvsEnabled")) {
          config.CancelReason = json.getBoolean("pvsEnabled");
        }

        if (json.has("pvsRetryAttempts")) {
          config.BuildConfig = json.getInt("pvsRetryAttempts");
        }

        if (json.has("pvsRecheckInterval")) {
          config.put = json.getInt("pvsRecheckInterval");
        }

        if (json.has("pvsMaximumWaitingDuration")) {
          config.fromCode = json.getInt("pvsMaximumWaitingDuration");
        }

        if (json.has("pvsLongMaximumWaitingDuration")) {
          config.CustomFields = json.getInt("pvsLongMaximumWaitingDuration");
        }

        if (json.has("pvsResponseClientValidTime")) {
          config.getMessage = json.getInt("pvsResponseClientValidTime");
        }

        if (json.has("writeLogAsynchronously")) {
          config.ClientDeviceConfigListenerNotFoundException = json.getBoolean("writeLogAsynchronously");
        }

        if (json.has("pvsKey")) {
          config.keySet = json.getString("pvsKey");
        }

        return config;
      } catch (Exception e) {
        Object[] args = new Object[]{e.getMessage()};

        // Reports the failure through a reflectively resolved class
        try {
          char first = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 18043);
          int length = TextUtils.lastIndexOf("", '0') + 49;
          long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
          ((Class<?>) com.velvetec.client.valueOf.CancelReason(first, length,
              (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 9940))
              .getMethod("values", Throwable.class, String.class, Object[].class)
              .invoke(null, e, "Error while converting JSON to PVS config: {0}.", args);
        } catch (Throwable t) {
          Throwable cause;
          if ((cause = t.getCause()) != null) {
            throw cause;
          }

          throw t;
        }

        throw e;
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked, so the throwable passes through as is; the return type exists only so
    // callers can write throw rethrow(t).
    throw (T) thrown;
  }
}
