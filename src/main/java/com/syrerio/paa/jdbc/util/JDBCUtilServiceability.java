package com.syrerio.paa.jdbc.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports the exceptions of this package through java.util.logging, each to
 * the Logger named after the class that reports it.
 */
public class JDBCUtilServiceability {

   //--------------------------------------------------------------------------
   // Message levels.
   //--------------------------------------------------------------------------

   /**
    * The level of a warning message.
    */
   public static final Level MSG_WARN = Level.WARNING;


   //--------------------------------------------------------------------------
   // Class variables.
   //--------------------------------------------------------------------------

   /**
    * The instance shared by the classes of this package.
    */
   public static final JDBCUtilServiceability serviceability =
      new JDBCUtilServiceability();


   //--------------------------------------------------------------------------
   // Public or protected methods.
   //--------------------------------------------------------------------------

   /**
    * Reports an exception at the given level.
    *
    * @param level the message level, such as MSG_WARN.
    * @param className the name of the reporting class, which names the Logger.
    * @param methodName the name of the reporting method.
    * @param t the exception to report.
    */
   public void exception(Level level, String className, String methodName,
      Throwable t) {
      Logger.getLogger(className).logp(level, className, methodName,
         t.getMessage(), t);

   } // end exception()

} // end JDBCUtilServiceability
