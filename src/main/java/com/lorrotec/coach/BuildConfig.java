package com.lorrotec.coach;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
