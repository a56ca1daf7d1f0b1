// Stand-in for the persistence configuration: a module's properties are the system properties <module>.*.
package com.adventnet.persistence;

import java.util.Properties;

public class PersistenceInitializer {
    public static Properties getConfigurationProps(String module) {
        Properties props = new Properties();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(module + ".")) {
                props.setProperty(name.substring(module.length() + 1), System.getProperty(name));
            }
        }
        return props;
    }
}
