/*
 * Checks that MssqlConnectionCreator issues OPEN SYMMETRIC KEY on every new connection, with the
 * SQL captured in the stub's static statements list. The second test supplies the key name only
 * after initialize, and with a quote the stub rejects, so a connection must still come back.
 */
package com.zoho.mickey.cp;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Properties;

import static com.zoho.cp.ConnectionCreator.statements;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MssqlConnectionCreatorTest {
    private final MssqlConnectionCreator creator = new MssqlConnectionCreator();
    private final Properties props = new Properties();

    @Before
    public void setUp() {
        // statements is static, so it keeps entries from earlier tests unless cleared here.
        statements.clear();
        props.setProperty("url", "jdbc:sqlserver://localhost");
        props.setProperty("certificate.name", "c");
    }

    @Test
    public void opensKeyOnEachConnection() throws Exception {
        props.setProperty("symmetrickey.name", "k");
        creator.initialize(props);
        creator.createConnection();
        creator.createConnection();
        String sql = "OPEN SYMMETRIC KEY k DECRYPTION BY CERTIFICATE c";
        assertEquals(List.of(sql, sql), statements);
    }

    @Test
    public void readsMissingNameFromConfigurationAndLogsRefusal() throws Exception {
        creator.initialize(props);
        creator.createConnection();
        assertEquals(List.of(), statements);
        // The quote is doubled in the expected SQL; the stub's regex then fails and throws, yet
        // createConnection must not return null.
        System.setProperty("mssql.symmetrickey.name", "o'k");
        assertNotNull(creator.createConnection());
        // Cleared so this system-wide setting does not reach later tests.
        System.clearProperty("mssql.symmetrickey.name");
        assertEquals(List.of("OPEN SYMMETRIC KEY o''k DECRYPTION BY CERTIFICATE c"), statements);
    }
}
