package com.syrerio.paa.jdbc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests the package's message bundle.
 */
class JDBCUtilResourcesTest {

   /**
    * The default locale before the test.
    */
   Locale saved;

   /**
    * Sets an English default locale.
    */
   @BeforeEach
   void useEnglish() {
      saved = Locale.getDefault();
      Locale.setDefault(Locale.ENGLISH);

   } // end useEnglish()


   /**
    * Restores the default locale.
    */
   @AfterEach
   void restoreLocale() {
      Locale.setDefault(saved);

   } // end restoreLocale()


   /**
    * Known keys give the bundle's texts, unknown ones the default text, and
    * an English locale gets the English bundle.
    */
   @Test
   void messagesComeFromTheBundle() {
      assertTrue(JDBCUtilResources.getBundle() instanceof JDBCUtilResources_en);
      assertEquals("modifications not supported", JDBCUtilResources.getString(
         JDBCUtilResources.SQLEX_NO_MODS, "default"));
      assertEquals("default", JDBCUtilResources.getString("NO_SUCH_KEY",
         "default"));
      assertEquals("no column named id", JDBCUtilResources_en.format(
         JDBCUtilResources.SQLEX_BAD_COLUMN_NAME, new Object[] {"id"}));

   } // end messagesComeFromTheBundle()


   /**
    * format's four branches: known or unknown key, with or without args.
    */
   @Test
   void formatSubstitutesOrListsTheArgs() {
      assertEquals("method open not supported", JDBCUtilResources.format(
         JDBCUtilResources.SQLEX_METHOD_UNSUPP, new Object[] {"open"}));
      assertEquals("method {0} not supported", JDBCUtilResources.format(
         JDBCUtilResources.SQLEX_METHOD_UNSUPP, null));
      assertEquals("K", JDBCUtilResources.format("K", null));
      assertEquals("K: a, b", JDBCUtilResources.format("K",
         new Object[] {"a", "b"}));

   } // end formatSubstitutesOrListsTheArgs()


   /**
    * An unknown key is reported as a warning to the bundle class's Logger.
    */
   @Test
   void unknownKeyIsReportedAsWarning() {
      Logger logger = Logger.getLogger(JDBCUtilResources.class.getName());
      List<LogRecord> records = new ArrayList<>();
      Handler handler = new Handler() {
         public void publish(LogRecord r) { records.add(r); }
         public void flush() { }
         public void close() { }
      };
      logger.addHandler(handler);
      try {
         JDBCUtilResources.getString("NO_SUCH_KEY", null);
      }
      finally {
         logger.removeHandler(handler);
      }

      assertEquals(1, records.size());
      LogRecord r = records.get(0);
      assertEquals(Level.WARNING, r.getLevel());
      assertEquals("getString", r.getSourceMethodName());
      assertTrue(r.getThrown() instanceof MissingResourceException);

   } // end unknownKeyIsReportedAsWarning()

} // end JDBCUtilResourcesTest
