package com.torvelia.Mead.db;

/**  Handy exception used to indicate a problem with the schema version.
  */
public class SchemaVersionException extends Exception
{
   public SchemaVersionException(String s)
   {
      super(s);
   }

   public SchemaVersionException(String s, Throwable t)
   {
      super(s, t);
   }

   public SchemaVersionException(Throwable t)
   {
      super(t);
   }
}
