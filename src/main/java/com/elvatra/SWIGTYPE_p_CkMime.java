/*
 * Holds a native pointer as an opaque handle; getCPtr returns that address, or 0 for a null
 * handle.
 */
package com.elvatra;

public class SWIGTYPE_p_CkMime {
  private long swigCPtr;

  protected SWIGTYPE_p_CkMime(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_CkMime() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_CkMime obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
