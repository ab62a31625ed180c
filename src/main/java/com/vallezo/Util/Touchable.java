/*
 * Declares an object with a stored touch time that can be updated and compared.
 */
package com.vallezo.Util;

public interface Touchable {
  public void touch();
  public long getTouchTime();
  public void setTouchTime(long touchTime);
  public boolean isNewerThan(Touchable touchable);  
}
