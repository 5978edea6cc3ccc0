package com.selsaria.GameEmpireUniverse.AnySDK.downjoy;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
