// Stand-in for the host platform's typed storage helpers.
package com.torneria.dsxp.util;

import com.torneria.dsxp.storage.DsxpStorage;
import com.torneria.dsxp.storage.DsxpStorageException;

public final class DsxpStorageUtils {
    private DsxpStorageUtils() {
    }

    public static double loadDouble(DsxpStorage storage, String namespace, String key, double def) throws DsxpStorageException {
        String value = storage.get(namespace, key);
        try {
            return value == null ? def : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new DsxpStorageException("Invalid stored value " + namespace + "/" + key + "=" + value, e);
        }
    }

    public static void save(DsxpStorage storage, String namespace, String key, double value) throws DsxpStorageException {
        storage.put(namespace, key, Double.toString(value));
    }
}
