// Stand-in for the pool's base class; a jdbc:sqlserver: url gets a SQL Server stand-in.
package com.zoho.cp;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ConnectionCreator {
    public static List<String> statements = new ArrayList<>();
    private Properties dbProps;

    public void initialize(Properties dbProps) throws Exception {
        this.dbProps = dbProps;
    }

    public Connection createConnection() throws SQLException {
        String url = dbProps.getProperty("url");
        if (url.startsWith("jdbc:sqlserver:")) {
            return (Connection) sqlServer(Connection.class);
        }
        return DriverManager.getConnection(url, dbProps);
    }

    private static Object sqlServer(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> switch (method.getName()) {
            case "getMetaData" -> sqlServer(DatabaseMetaData.class);
            case "createStatement" -> sqlServer(Statement.class);
            case "getDatabaseProductName" -> "Microsoft SQL Server";
            case "execute" -> {
                String sql = (String) args[0];
                statements.add(sql);
                System.out.println(sql);
                if (!sql.matches("OPEN SYMMETRIC KEY \\w+ DECRYPTION BY CERTIFICATE \\w+")) {
                    throw new SQLException(sql);
                }
                yield false;
            }
            default -> null;
        });
    }
}
