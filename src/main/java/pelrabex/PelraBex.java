package pelrabex;

import pelrabex.entity.AstPeer;
import pelrabex.entity.QueueManager;
import pelrabex.entity.permission.GroupMapper;
import pelrabex.entity.permission.Groupable;
import pelrabex.entity.permission.PermissionGroup.Type;
import pelrabex.util.LOGGER;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The server: its database connection, its queues and its peers. It resolves the member ids of
 * user groups to its peers.
 */
public class PelraBex implements GroupMapper {

    private Connection connection;
    private QueueManager queueManager = new QueueManager();
    private Hashtable<Integer, AstPeer> peers = new Hashtable<Integer, AstPeer>();

    /**
     * Open the connection to the database.
     * @param url
     *  JDBC URL, e.g. jdbc:mariadb://localhost:3306/test
     */
    public PelraBex(String url, String user, String password) throws SQLException {
        connection = DriverManager.getConnection(url, user, password);
    }

    /**
     * Run the given SQL.
     * @return its result, or null when sql is null or the query fails
     */
    public ResultSet query(String sql) {
        if (sql == null) {
            LOGGER.out(3, "No query given", this);
            return null;
        }
        try {
            return connection.createStatement().executeQuery(sql);
        } catch (SQLException e) {
            LOGGER.out(3, "Query failed: " + sql, this);
            LOGGER.out(3, e.getMessage(), this);
            return null;
        }
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public void addPeer(AstPeer peer) {
        peers.put(peer.getId(), peer);
    }

    @Override
    public boolean handles(Type type) {
        return type == Type.USER;
    }

    /**
     * @return the added peer with this id, or null if there is none
     */
    @Override
    public Groupable resolve(int id, Type type) {
        return peers.get(id);
    }
}
