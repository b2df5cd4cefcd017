package com.garvadex.flyingorder;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String flyingorder="getui.permission.GetuiService.com.garvadex.flyingorder";
  }
}
