/*
 * Opens a SQL Server symmetric key on each new connection from the parent creator, then returns
 * the connection. initialize stores the properties statically, and createConnection reads them
 * through getSQLForOpenSymmetricKey, so initialize must run first.
 */
package com.zoho.mickey.cp;

import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.cp.ConnectionCreator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MssqlConnectionCreator extends ConnectionCreator {
    private static final Logger OUT = Logger.getLogger(MssqlConnectionCreator.class.getName());
    /**
     * Static, so the latest initialize call on any instance supplies the names for every instance.
     */
    private static Properties props;
    private static String dbType;
    @Override
    public void initialize(Properties dbProps) throws Exception {
        super.initialize(dbProps);
        props = dbProps;
    }

    @Override
    public Connection createConnection() throws SQLException {
        Connection connection = super.createConnection();
        if (connection != null) {
            dbType = connection.getMetaData().getDatabaseProductName();
        }
        // The null check comes first because dbType is only set when a connection exists.
        if (connection != null && dbType.contains("SQL Server")) {
            try (Statement stmt = connection.createStatement()) {
                String sql = getSQLForOpenSymmetricKey();
                if (sql != null) {
                    try {
                        // A failure here is logged at INFO and swallowed, so the connection is
                        // still returned.
                        stmt.execute(sql);
                    }
                    catch (SQLException sqle) {
                        OUT.log(Level.INFO, "Exception while executing Query :\n{0}",new Object[]{sql});
                        OUT.log(Level.INFO, "",sqle);
                    }
                }
            }
        }
        return connection;
    }

    private String getSQLForOpenSymmetricKey(){
        String symmKeyName=props.getProperty("symmetrickey.name");
        String certificateName=props.getProperty("certificate.name");
        // Each missing name falls back on its own: if only symmetrickey.name is set, only
        // certificate.name is read from the "mssql" configuration.
        if(symmKeyName==null || certificateName==null) {
        	Properties sqlServerProps=PersistenceInitializer.getConfigurationProps("mssql");
            symmKeyName=symmKeyName==null?sqlServerProps.getProperty("symmetrickey.name"):symmKeyName;
            certificateName=certificateName==null?sqlServerProps.getProperty("certificate.name"):certificateName;
        }
        // If either name is still missing, null makes createConnection skip the statement.
        if(symmKeyName==null || certificateName==null){
            return null;
        }
        return "OPEN SYMMETRIC KEY " + escapeSpecialCharacters(symmKeyName) + " DECRYPTION BY CERTIFICATE " + escapeSpecialCharacters(certificateName);
    }

    private String escapeSpecialCharacters(String value){
        // Doubles each single quote, so O'Key becomes O''Key.
        return value.replaceAll("'", "''");
    }

}
