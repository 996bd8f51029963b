package com.syrerio.paa.jdbc.util;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * A simplified connection pool manager which treats all pooled connections
 * obtained without user/password as interchangeable.  It must exist in the
 * context of a specific ConnectionPoolDataSource.
 */
public class DefaultPoolManager implements DataSource, ConnectionEventListener {

   //--------------------------------------------------------------------------
   // Instance variables.
   //--------------------------------------------------------------------------
   
   /**
    * The actual data source that this connection pool was created for.
    */
   protected ConnectionPoolDataSource cpds = null;
   
   /**
    * The log writer, if any.
    */
   protected PrintWriter logWriter = null;
   
   /**
    * The login timeout, if any.
    */
   protected int loginTimeout = 0;
   
   /**
    * A Set of PooledConnections that are currently in use.
    */
   protected Set usedPCs = new HashSet();
   
   /**
    * A Set of PooledConnections that are available to process requests.
    */
   protected Set freePCs = new HashSet();
   
   /**
    * A Set of PooledConnections that were created specifically for a 
    * getConnection request to the DataSource with user/password specified, and 
    * therefore are only good for one use.
    */
   protected Set singleUsePCs = new HashSet();


   //--------------------------------------------------------------------------
   // Constructors/finalizers.
   //--------------------------------------------------------------------------

   /**
    * Creates a pool for use in a data source.
    *
    * @param cpds the data source itself.
    */
   public DefaultPoolManager(ConnectionPoolDataSource cpds) {
      // No null check here; a null cpds only fails on the first getConnection call, which always
      // finds freePCs empty and must create a pooled connection.
      this.cpds = cpds;

   } // end DefaultPoolManager()


   //--------------------------------------------------------------------------
   // Public or protected methods.
   //--------------------------------------------------------------------------

   /**
    * Returns a connection.  If an existing "free" connection exists, it will be
    * returned; otherwise, one will be created.
    */
   public Connection getConnection() throws SQLException {

      Connection c = null;

      // Serialize all requests so we don't have to worry about concurrency
      // issues.
      synchronized (this) {

         // If there are no free pooled connections available, create one.
         if (freePCs.size() == 0) {

            if (logWriter != null)
               logWriter.println(
                  "DefaultPoolManager.getConnection: creating new " +
                  "PooledConnection");

            // Creating the pooled connection inside the lock means concurrent callers never both
            // see an empty free set and each create one.
            PooledConnection pc = cpds.getPooledConnection();
            // The listener must be registered before the connection is handed out, or closing it
            // never fires connectionClosed and the entry stays in usedPCs for good.
            pc.addConnectionEventListener(this); // 'this' listens to the ConnectionEvents fired by the pooled connection

            // Placed in freePCs only so the shared code below moves it to usedPCs; after this the
            // free set holds at least one entry, so i.next() cannot throw.
            freePCs.add(pc);
         }

         // Make a used pooled connection from a free one and return it.
         Iterator i = freePCs.iterator();
         // HashSet iteration order is unspecified, so which free connection is reused is
         // arbitrary.
         PooledConnection pc = (PooledConnection)i.next();
         i.remove();
         usedPCs.add(pc);
         if (logWriter != null)
            logWriter.println(
               "DefaultPoolManager.getConnection: PooledConnection used, " +
               "pool: " + poolReport());
         // Closing the returned logical connection fires connectionClosed, which moves pc from
         // usedPCs back to freePCs.
         try {
            c = pc.getConnection();
         }
         catch (SQLException sqle) {
            connectionErrorOccurred(new ConnectionEvent(pc, sqle));
            throw sqle;
         }
      }

      return c;

   } // end getConnection()
   

   /**
    * Returns a connection based on the user and password specified.  In this
    * implementation, we'll assume that the pool manager isn't responsible for
    * providing the same security that the DataSource provides.  Therefore,
    * we'll just create a new PooledConnection now, and not expect to store it
    * in the pool if it's later returned.  This may not be a good assumption,
    * as the authenticating database may not even be the same database, so the 
    * connection could still be used for other users.
    */
   public Connection getConnection(String username, String password) 
   throws SQLException {
   
      Connection c = null;

      synchronized (this) {
         // Never put into freePCs; membership in singleUsePCs alone makes connectionClosed close
         // it rather than reuse it.
         PooledConnection pc = cpds.getPooledConnection(username, password);
         pc.addConnectionEventListener(this);
         singleUsePCs.add(pc);
         if (logWriter != null)
            logWriter.println(
               "DefaultPoolManager.getConnection: created single-use " +
               "PooledConnection, pool: " + poolReport());
            
         try {
            c = pc.getConnection();
         }
         catch (SQLException sqle) {
            connectionErrorOccurred(new ConnectionEvent(pc, sqle));
            throw sqle;
         }
      }
      
      return c;
      
   } // end getConnection(String, String)


   /**
    * Returns the login timeout, or 0 if none.
    */
   public int getLoginTimeout() {
      return loginTimeout;
   }


   /**
    * Returns the log writer, or null if none.
    */
   public PrintWriter getLogWriter() {
      return logWriter;
   }


   /**
    * Sets the login timeout.
    *
    * @param seconds the number of seconds to wait before a login attempt times
    *    out.
    */
   public void setLoginTimeout(int seconds) {
      loginTimeout = seconds;
   }


   /**
    * Sets the log writer.
    *
    * @param out the new log writer, or null to remove the current one.
    */
   public void setLogWriter(PrintWriter out) {
      logWriter = out;
   }


   /**
    * Returns the package's Logger, the parent of the Loggers that
    * JDBCUtilServiceability reports to.
    */
   public Logger getParentLogger() {
      return Logger.getLogger("com.syrerio.paa.jdbc.util");

   } // end getParentLogger()


   /**
    * Returns this pool manager as the given interface.
    *
    * @param iface the interface to return this pool manager as.
    * @throws SQLException if this pool manager does not implement iface.
    */
   public <T> T unwrap(Class<T> iface) throws SQLException {
      if (!isWrapperFor(iface))
         throw new SQLException(
            "DefaultPoolManager is not a " + iface.getName());
      return iface.cast(this);

   } // end unwrap(Class)


   /**
    * Returns true if this pool manager implements the given interface.
    *
    * @param iface the interface to check.
    */
   public boolean isWrapperFor(Class<?> iface) {
      return iface.isInstance(this);

   } // end isWrapperFor(Class)


   /**
    * Called by a PooledConnection when the Connection object it owns is closed.
    * If this connection was being used by clients, return it back to the pool
    * if possible.  If this connection was used for just one getConnection
    * request, close it since it won't be reused.
    */
   public void connectionClosed(ConnectionEvent ce) {

      // Serialize all requests so we don't have to worry about concurrency
      // issues.
      synchronized (this) {
         
         PooledConnection pc = (PooledConnection)ce.getSource();
         
         // If this was a reusable pooled connection being returned, make it free.
         if (usedPCs.remove(pc)) {
            freePCs.add(pc);
            if (logWriter != null)
               logWriter.println(
                  "DefaultPoolManager.connectionClosed: reusable " +
                  "PooledConnection returned, pool: " + poolReport());
         } 
         // If this was a single-use pooled connection being returned,
         // destroy it.
         else if (singleUsePCs.remove(pc)) {
            if (logWriter != null)
               logWriter.println(
                  "DefaultPoolManager.connectionClosed: single-use " +
                  "PooledConnection returned");
      
            try {
               // Closes the physical connection. Failures are only printed, since this listener
               // method declares no checked exception.
               pc.close();
            }
            catch (SQLException sqle) {
               // Falls back to standard error when no log writer is set.
               if (logWriter != null)
                  sqle.printStackTrace(logWriter);
               else
                  sqle.printStackTrace();
            }
         }

      } // end synchronized block

   } // end connectionClosed(ConnectionEvent)


   /**
    * Drops a PooledConnection that is experiencing an error from the pool and
    * closes it.  No error will be thrown if this connection isn't currently in
    * the pool.
    */
   public void connectionErrorOccurred(ConnectionEvent ce) {

      // Serialize all requests so we don't have to worry about concurrency
      // issues.
      synchronized (this) {
   
         PooledConnection pc = (PooledConnection)ce.getSource();
         // Removed from both tracking sets, so a later close event for it falls through both
         // branches of connectionClosed and it is never reused; then it is closed.
         usedPCs.remove(pc);
         singleUsePCs.remove(pc);
         try {
            pc.close();
         }
         catch (SQLException sqle) {
            if (logWriter != null)
               sqle.printStackTrace(logWriter);
            else
               sqle.printStackTrace();
         }
         if (logWriter != null)
            logWriter.println(
               "DefaultPoolManager.connectionErrorOccurred: " +
               "PooledConnection dropped due to error, pool: " + 
               poolReport());
      }

   } // end connectionErrorOccurred(ConnectionEvent)


   /**
    * Returns this pool manager's info as a string.
    */
   public String toString() {
      synchronized (this) {
         return "DefaultPoolManager { cpds: " + cpds + "," + poolReport() + 
            " }";
      }
   }


   /**
    * A simple debugging report.
    */
   String poolReport() {
      // Java locks are reentrant, so calls from methods that already hold this monitor do not
      // deadlock.
      synchronized (this) {
         return "usedPCs: " + usedPCs.size() + ", singleUsePCs: " + 
            singleUsePCs.size() + ", freePCs: " + freePCs.size();
      }
   }

} // end DefaultPoolManager
