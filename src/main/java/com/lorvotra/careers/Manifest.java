/*
 * Holds the app's custom permission name as a public string constant.
 */
package com.lorvotra.careers;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.lorvotra.careers.permission.C2D_MESSAGE";
  }
}
