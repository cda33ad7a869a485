// Stand-in for the host platform's storage: namespaced values kept in a small properties file.
package com.torneria.dsxp.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class DsxpStorage {
    private final Path file;
    private final Properties values = new Properties();

    public DsxpStorage(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                values.load(in);
            }
        }
    }

    public synchronized String get(String namespace, String key) {
        return values.getProperty(namespace + "/" + key);
    }

    public synchronized void put(String namespace, String key, String value) throws DsxpStorageException {
        values.setProperty(namespace + "/" + key, value);
        try (Writer out = Files.newBufferedWriter(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new DsxpStorageException("Can not save " + file, e);
        }
    }
}
