package com.syrerio.paa.jdbc.util;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.jdbcx.JdbcDataSource;

/**
 * A short example: pools the connections of an in-memory H2 data source and
 * prints the pool's log, the pool manager and two messages of the bundle.
 */
public class PoolExample {

   /**
    * Runs the example.
    *
    * @param args not used.
    */
   public static void main(String[] args) throws Exception {
      JdbcDataSource h2 = new JdbcDataSource();
      h2.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
      h2.setUser("sa");
      h2.setPassword("");

      DefaultPoolManager pool = new DefaultPoolManager(h2);
      pool.setLogWriter(new PrintWriter(System.out, true));

      Connection first = pool.getConnection();
      Connection second = pool.getConnection();
      first.close();
      second.close();

      try (Connection reused = pool.getConnection();
         Statement st = reused.createStatement();
         ResultSet rs = st.executeQuery("SELECT 1 + 1")) {
         rs.next();
         System.out.println("query result: " + rs.getInt(1));
      }

      pool.getConnection("sa", "").close();

      System.out.println(pool);
      System.out.println(JDBCUtilResources.format(
         JDBCUtilResources.SQLEX_METHOD_UNSUPP, new Object[] {"open"}));
      System.out.println(JDBCUtilResources.format(
         "NO_SUCH_KEY", new Object[] {"a", "b"}));

   } // end main()

} // end PoolExample
