/*
 * Records a last-touched time in milliseconds. The no-argument constructor stamps the current
 * time, and isNewerThan compares two stamps.
 */
package com.vallezo.Util;

public abstract class AbstractTouchable
   implements Touchable
   {
   public AbstractTouchable()
      {
      this(/*touchWhenConstructed:*/true);
      }

   public AbstractTouchable(boolean touchWhenConstructed)
      {
      if (touchWhenConstructed)
	 touch();
      }

   public void touch()
      {
      setTouchTime(System.currentTimeMillis());
      }

   public long getTouchTime()
      {
      return _touchTimeMillis;
      }

   public void setTouchTime(long touchTimeMillis)
      {
      _touchTimeMillis = touchTimeMillis;
      }

   public boolean isNewerThan(Touchable other)
      {
      // The comparison is strict, so equal touch times are not newer.
      return getTouchTime() > other.getTouchTime();
      }

   public long _touchTimeMillis;
   }
