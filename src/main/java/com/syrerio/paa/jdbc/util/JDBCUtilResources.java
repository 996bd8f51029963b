package com.syrerio.paa.jdbc.util;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class to contain in one place the strings used throughout this package,
 * so that any message localization requirements are isolated in the message
 * bundle.
 */
public class JDBCUtilResources extends ListResourceBundle {

   static final boolean testLocalization = false;

   //--------------------------------------------------------------------------
   // Identifiers of the strings in the ResourceBundle.
   //--------------------------------------------------------------------------

   /**
    * The identifier of the bad column name string from the ResourceBundle.
    */
   public static final String SQLEX_BAD_COLUMN_NAME = "SQLEX_BAD_COLUMN_NAME";

   /**
    * The identifier of the mapped-modifications-only string from the
    * ResourceBundle.
    */
   public static final String SQLEX_MAPPED_MODS_ONLY = "SQLEX_MAPPED_MODS_ONLY";

   /**
    * The identifier of the unsupported method string from the ResourceBundle.
    */
   public static final String SQLEX_METHOD_UNSUPP = "SQLEX_METHOD_UNSUPP";

   /**
    * The identifier of the no backward scrolling string from the
    * ResourceBundle.
    */
   public static final String SQLEX_NO_BACK_SCROLL = "SQLEX_NO_BACK_SCROLL";

   /**
    * The identifier of the no modifications string from the ResourceBundle.
    */
   public static final String SQLEX_NO_MODS = "SQLEX_NO_MODS";


   //--------------------------------------------------------------------------
   // Public or protected methods.
   //--------------------------------------------------------------------------

   /**
    * Loads the java.util ResourceBundle containing the strings used in the 
    * application.
    *
    * @return the resource containing strings thrown by the application.
    */
   public static ResourceBundle getBundle() {
      // If there's one that covers the current locale, use it; otherwise, use
      // the default bundle.
      try {
         // ResourceBundle picks a locale variant such as JDBCUtilResources_en and
         // falls back to this base class.
         return ResourceBundle.getBundle(
            JDBCUtilResources.class.getName());
   
      }
      catch (MissingResourceException mre) {
         // On a missing bundle the trace is printed and null is returned, so every caller must
         // handle null.
         mre.printStackTrace();
      }
      return null;
   
   } // end getBundle()


   /**
    * Gets the string with the provided key from the resource bundle.
    *
    * @param key the key identifying the message.
    * @param text the default text for the message.
    */
   public static String getString(String key, String text) {
      String result = null;
      try {
         ResourceBundle rb = getBundle();
         if (rb != null) {
            // An unknown key throws MissingResourceException, which is logged below as a warning;
            // the caller's default text is then used.
            result = rb.getString(key);
         }
      }
      catch (MissingResourceException mre) {
         JDBCUtilServiceability.serviceability.exception(
            JDBCUtilServiceability.MSG_WARN,
            JDBCUtilResources.class.getName(), "getString", mre);
      }
      if (result == null) {
         // text may itself be null; format passes null to detect an unknown key.
         result = text;
      }
      return result;

   } // end getString(String, String)


   /**
    * Gets the string with the provided key from the resource bundle, with
    * substitutions.
    *
    * @param key the key identifying the message.
    * @param args the substitution values for the message.
    */
   public static String format(String key, Object[] args) {

      String result =  null;
      String format = getString(key, null);

      // Example: SQLEX_METHOD_UNSUPP with args {"open"} gives "method open not supported".
      // MessageFormat treats single quotes as escapes, so apostrophes in patterns must be doubled.
      if ((format != null) && (args != null)) {
         result = MessageFormat.format(format, args);
      }
      else if (args == null) {
         // With null args no substitution is done, so a "{0}" placeholder stays literal; an
         // unknown key returns the key itself.
         result = (format == null ? key : format);
      }
      else {
         // Unknown key with args: the key and the args are listed instead. For example, key "K"
         // with {"a", "b"} gives "K: a, b". 100 is only an initial capacity.
         StringBuffer sb = new StringBuffer(100);
         sb.append(key);
         sb.append(":");
         for (int i = 0; i < args.length; i++) {
            sb.append(" ");
            sb.append(args[i]);
            if (i < args.length-1)
               sb.append(",");
         }
         result = sb.toString();
      }

      return result;

   } // end format(String, Object[])


   //--------------------------------------------------------------------------
   // Overridden methods.
   //--------------------------------------------------------------------------

   /**
    * This method overrides the method in ListResourceBundle, and allows us to
    * provide the localized strings from this file within the class.
    * 
    * @return an array of contents.
    */
   protected Object[][] getContents() {
      // Returns the same array on every call; ListResourceBundle builds its key lookup from it.
      return contents;
   }


   //--------------------------------------------------------------------------
   // Package data.
   //--------------------------------------------------------------------------
   
   /**
    * The contents.
    */
   static final String[][] contents = {

      //------------------------------------------------------------------------
      // JDBCUtilResources.
      //------------------------------------------------------------------------

      /**  [com.syrerio.paa.jdbc.*], SQLEx message when a bad column
       *      name has been provided.
       */
      {SQLEX_BAD_COLUMN_NAME, "no column named {0}"},

      /**  [com.syrerio.paa.jdbc.*], SQLEx message when a modification attempt
       *      has been made for a non-mapped column.
       */
      {SQLEX_MAPPED_MODS_ONLY, 
         "modifications only supported for mapped columns"},

      /**  [com.syrerio.paa.jdbc.*], SQLEx message when a method has not been
       *      implemented and is unsupported.
       */
      {SQLEX_METHOD_UNSUPP, "method {0} not supported"},

      /**  [com.syrerio.paa.jdbc.*], SQLEx message when backward scrolling has
       *      not been implemented.
       */
      {SQLEX_NO_BACK_SCROLL, "backward scrolling not supported"},

      /**  [com.syrerio.paa.jdbc.*], SQLEx message when a modification attempt
       *      has been made for a non-updatable result set.
       */
      {SQLEX_NO_MODS, "modifications not supported"},

   }; // end String[][] contents

} // end JDBCUtilResources
