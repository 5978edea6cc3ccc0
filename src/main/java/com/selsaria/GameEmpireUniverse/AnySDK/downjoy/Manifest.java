/*
 * Defines the permission name string for JPush messages under this package.
 */
package com.selsaria.GameEmpireUniverse.AnySDK.downjoy;

public final class Manifest {
   public static final class permission {
      public static final String JPUSH_MESSAGE="com.selsaria.GameEmpireUniverse.AnySDK.downjoy.permission.JPUSH_MESSAGE";
   }
}
