/*
 * Reads and writes a named field through reflection, including private fields. Null arguments make
 * both methods do nothing, and reflection errors are printed and swallowed.
 */
package com.lantavel.common.utilsmodule;

import java.lang.reflect.Field;

public class ReflectUtils
{

  public static final Object getFieldObject( Class<?> clazz, Object obj, String fieldName )
  {
    Object ret = null;
    if( null != clazz && null != obj && null != fieldName )
    {
      try
      {
        // getDeclaredField finds only fields declared on clazz itself, not inherited ones, so
        // clazz must be the declaring class. A null result cannot be told apart from a failed
        // read.
        Field field = clazz.getDeclaredField( fieldName );
        field.setAccessible( true );
        ret = field.get( obj );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
    return ret;
  }

  public static final void setFieldObject( Class<?> clazz, Object obj, String fieldName, Object value )
  {
    if( null != clazz && null != obj && null != fieldName )
    {
      try
      {
        Field field = clazz.getDeclaredField( fieldName );
        field.setAccessible( true );
        field.set( obj, value );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  }
}
