package eu.weldador.bbtv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="eu.weldador.bbtv.permission.C2D_MESSAGE";
  }
}
