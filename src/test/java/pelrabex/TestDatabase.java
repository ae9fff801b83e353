package pelrabex;

import java.sql.SQLException;

/**
 * The database the tests use: DB_URL, DB_USER and DB_PASSWORD from the environment, by default
 * the local MariaDB's test database as root with an empty password.
 */
public class TestDatabase {

    public static final String URL = setting("DB_URL", "jdbc:mariadb://localhost:3306/test");
    public static final String USER = setting("DB_USER", "root");
    public static final String PASSWORD = setting("DB_PASSWORD", "");

    private static String setting(String name, String fallback) {
        String value = System.getenv(name);
        return value == null ? fallback : value;
    }

    public static PelraBex server() throws SQLException {
        return new PelraBex(URL, USER, PASSWORD);
    }
}
