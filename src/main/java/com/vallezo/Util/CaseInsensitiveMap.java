/*
 * A TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so keys that differ only in case are one
 * entry.
 */
package com.vallezo.Util;

import java.util.TreeMap;

public class CaseInsensitiveMap extends TreeMap
   {
   public CaseInsensitiveMap()
      {
      super(String.CASE_INSENSITIVE_ORDER);
      }

   public CaseInsensitiveMap(CaseInsensitiveMap other)
      {
      // Because the argument is a SortedMap, the copy keeps the case-insensitive comparator.
      super(other);
      }
   }
