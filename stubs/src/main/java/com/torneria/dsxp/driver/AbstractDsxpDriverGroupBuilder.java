// Stand-in for the host platform's driver group builder: reads the driver's properties file.
package com.torneria.dsxp.driver;

import com.torneria.dsxp.tree.DsxpDriverGroupNode;

import java.io.InputStream;
import java.util.Properties;

public abstract class AbstractDsxpDriverGroupBuilder {
    private final Properties properties = new Properties();

    public AbstractDsxpDriverGroupBuilder(String propertiesFileName) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(propertiesFileName)) {
            if (in == null) {
                throw new IllegalStateException("Missing driver properties: " + propertiesFileName);
            }
            properties.load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Can not read " + propertiesFileName, e);
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public abstract DsxpDriverGroupWorker buildDriverGroup(DsxpDriverGroupNode node) throws Exception;
}
