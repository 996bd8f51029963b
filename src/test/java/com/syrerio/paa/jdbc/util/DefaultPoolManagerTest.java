package com.syrerio.paa.jdbc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests DefaultPoolManager over an in-memory H2 ConnectionPoolDataSource.
 */
class DefaultPoolManagerTest {

   /**
    * The pool manager under test.
    */
   DefaultPoolManager pool;

   /**
    * Makes a pool manager over a fresh in-memory H2 database.
    */
   @BeforeEach
   void makePool() {
      JdbcDataSource h2 = new JdbcDataSource();
      h2.setURL("jdbc:h2:mem:pooltest;DB_CLOSE_DELAY=-1");
      h2.setUser("sa");
      h2.setPassword("");
      pool = new DefaultPoolManager(h2);

   } // end makePool()


   /**
    * Two open connections use two pooled connections; closed, they are free,
    * and the next connection reuses one of them.
    */
   @Test
   void pooledConnectionsAreReturnedAndReused() throws SQLException {
      Connection first = pool.getConnection();
      Connection second = pool.getConnection();
      Set made = new HashSet(pool.usedPCs);
      assertEquals(2, made.size());
      assertTrue(pool.freePCs.isEmpty());

      first.close();
      assertEquals(1, pool.usedPCs.size());
      assertEquals(1, pool.freePCs.size());
      second.close();
      assertTrue(pool.usedPCs.isEmpty());
      assertEquals(made, pool.freePCs);

      try (Connection again = pool.getConnection();
         Statement st = again.createStatement();
         ResultSet rs = st.executeQuery("SELECT 1 + 1")) {
         assertTrue(rs.next());
         assertEquals(2, rs.getInt(1));
         assertEquals(1, pool.usedPCs.size());
         assertTrue(made.containsAll(pool.usedPCs));
      }
      assertEquals(made, pool.freePCs);

   } // end pooledConnectionsAreReturnedAndReused()


   /**
    * A user/password connection gets its own pooled connection, which is
    * never pooled and is closed when its connection is closed.
    */
   @Test
   void singleUseConnectionIsClosedForGood() throws SQLException {
      Connection c = pool.getConnection("sa", "");
      assertEquals(1, pool.singleUsePCs.size());
      PooledConnection pc =
         (PooledConnection)pool.singleUsePCs.iterator().next();
      assertTrue(pool.usedPCs.isEmpty());

      c.close();
      assertTrue(pool.singleUsePCs.isEmpty());
      assertTrue(pool.freePCs.isEmpty());
      // H2 fails any use of a closed pooled connection.
      assertThrows(Exception.class, pc::getConnection);

   } // end singleUseConnectionIsClosedForGood()


   /**
    * A pooled connection that reports an error leaves the pool and is
    * closed, and its later close event does not free it.
    */
   @Test
   void droppedConnectionIsNeverReused() throws SQLException {
      Connection c = pool.getConnection();
      PooledConnection pc = (PooledConnection)pool.usedPCs.iterator().next();
      pool.connectionErrorOccurred(new ConnectionEvent(pc));
      assertTrue(pool.usedPCs.isEmpty());

      c.close();
      assertTrue(pool.freePCs.isEmpty());
      try (Connection next = pool.getConnection()) {
         assertFalse(pool.usedPCs.contains(pc));
      }

      Connection single = pool.getConnection("sa", "");
      PooledConnection singlePC =
         (PooledConnection)pool.singleUsePCs.iterator().next();
      pool.connectionErrorOccurred(new ConnectionEvent(singlePC));
      assertTrue(pool.singleUsePCs.isEmpty());
      single.close();
      assertThrows(Exception.class, singlePC::getConnection);

   } // end droppedConnectionIsNeverReused()


   /**
    * The log writer gets the pool's lines, toString gives the data source
    * and the pool report, and the login timeout is kept.
    */
   @Test
   void diagnosticsReportThePool() throws SQLException {
      StringWriter log = new StringWriter();
      pool.setLogWriter(new PrintWriter(log, true));
      pool.getConnection().close();
      pool.getConnection("sa", "").close();

      String lines = log.toString();
      assertTrue(lines.contains("creating new PooledConnection"));
      assertTrue(lines.contains("PooledConnection used, pool: usedPCs: 1, " +
         "singleUsePCs: 0, freePCs: 0"));
      assertTrue(lines.contains("reusable PooledConnection returned, pool: " +
         "usedPCs: 0, singleUsePCs: 0, freePCs: 1"));
      assertTrue(lines.contains("created single-use PooledConnection"));
      assertTrue(lines.contains("single-use PooledConnection returned"));

      assertEquals("DefaultPoolManager { cpds: " + pool.cpds +
         ",usedPCs: 0, singleUsePCs: 0, freePCs: 1 }", pool.toString());
      pool.setLoginTimeout(7);
      assertEquals(7, pool.getLoginTimeout());

   } // end diagnosticsReportThePool()

} // end DefaultPoolManagerTest
