package com.velvetec.internal;

public final class BuildConfig {

  // Stored value; zero means unset
  public long getCode = 0L;

  public final synchronized long BuildConfig() {
    return getCode;
  }

  public final boolean getCode() {
    return getCode > 0L;
  }

  public final synchronized void BuildConfig(long value) {
    this.getCode = value;
  }

  // Resets the stored value only when it still equals the given one
  public final void getCode(long value) {
    if (value == this.getCode) {
      this.BuildConfig(0L);
    }
  }
}
