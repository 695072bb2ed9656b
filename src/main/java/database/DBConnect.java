package database;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens connections with the settings of database.properties. A JVM system property of the same
 * name as a key, e.g. -Durl=..., takes the place of that key.
 */
public class DBConnect {
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = DBConnect.class.getResourceAsStream("/database.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String setting(String key) {
        return System.getProperty(key, SETTINGS.getProperty(key));
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(setting("url"), setting("user"), setting("password"));
    }

    /** The database type: postgres, mysql or oracle. */
    public static String getDatabase() {
        return setting("database");
    }
}
