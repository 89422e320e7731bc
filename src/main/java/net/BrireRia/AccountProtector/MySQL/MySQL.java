/*
 * Reads and writes player PIN codes in the MySQL table accountprotectorpd, matching rows by the
 * UUID's string form. The connection is a static field shared by every instance, so connect must
 * run before the other methods, then createIfNotExists makes the table; before connect, the query
 * methods throw NullPointerException. setPINCode and deletePINCode each look up the UUID first,
 * choosing between update and insert or skipping the delete when no row exists. disconnect closes
 * the shared connection.
 */
package net.BrireRia.AccountProtector.MySQL;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import net.BrireRia.AccountProtector.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class MySQL {

    private Main plugin;

    /**
     * Static, so a connection opened through one instance is used by all of them and is replaced
     * by each later connect.
     */
    private static Connection connection;

    public MySQL(Main plugin) {
        this.plugin = plugin;
    }

    public void createIfNotExists() throws SQLException {
        // Both columns are TEXT with no key or unique constraint, so it is the lookup in
        // setPINCode that stops this class from inserting a second row for the same UUID.
        connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS `accountprotectorpd` (`UUID` TEXT(36) NOT NULL, `PIN_CODE` TEXT(36) NOT NULL);");
    }

    public String getPINCode(UUID uuid) throws SQLException {
        // Stays null when no row matches; if several rows match, only the first one returned is
        // read.
        String pincode = null;
        PreparedStatement ps = connection.prepareStatement("SELECT PIN_CODE FROM `accountprotectorpd` WHERE UUID=?");
        ps.setString(1, uuid.toString());
        ResultSet res = ps.executeQuery();
        if(res.next()) {
            pincode = res.getString("PIN_CODE");
        }
        return (pincode);
    }

    public boolean hasPINCode(UUID uuid) throws SQLException {
        PreparedStatement ps = connection.prepareStatement("SELECT UUID FROM `accountprotectorpd` WHERE UUID=?");
        ps.setString(1, uuid.toString());
        ResultSet res = ps.executeQuery();
        // True as soon as one matching row exists.
        if(res.next()) {
            return (true);
        } else {
            return false;
        }
    }

    public void deletePINCode(UUID uuid) throws SQLException {
        PreparedStatement ps = connection.prepareStatement("DELETE FROM `accountprotectorpd` WHERE UUID=?");
        ps.setString(1, uuid.toString());
        // The delete is prepared first but runs only when this lookup finds a row; otherwise the
        // method returns without changing anything.
        PreparedStatement check = connection.prepareStatement("SELECT UUID FROM `accountprotectorpd` WHERE UUID=?");
        check.setString(1, uuid.toString());
        ResultSet res = check.executeQuery();
        if(res.next()) {
            ps.executeUpdate();
        } else {
            return;
        }
    }

    public void setPINCode(UUID uuid, String PINcode) throws SQLException {
        PreparedStatement check = connection.prepareStatement("SELECT UUID FROM `accountprotectorpd` WHERE UUID=?");
        check.setString(1, uuid.toString());
        ResultSet res = check.executeQuery();
        // An existing row gets its PIN_CODE overwritten; otherwise a new row is inserted.
        if(res.next()) {
            PreparedStatement s = connection.prepareStatement("UPDATE `accountprotectorpd` SET `PIN_CODE`=? WHERE `UUID`=?");
            s.setString(1, PINcode);
            s.setString(2, uuid.toString());
            s.executeUpdate();
        } else {
            PreparedStatement s = connection.prepareStatement("INSERT INTO `accountprotectorpd` (`UUID`, `PIN_CODE`) VALUES (?, ?)");
            s.setString(1, uuid.toString());
            s.setString(2, PINcode);
            s.executeUpdate();
        }
    }

    public void connect(String host, int port, String username, String password, String database) throws ClassNotFoundException, SQLException {
        // Loads the driver class by name; if it is absent, ClassNotFoundException propagates to
        // the caller.
        Class.forName("com.mysql.jdbc.Driver");
        MysqlDataSource dataSource = new MysqlDataSource();
        dataSource.setServerName(host);
        dataSource.setPort(port);
        dataSource.setUser(username);
        dataSource.setDatabaseName(database);
        dataSource.setPassword(password);
        // Assigns the static connection without closing any connection opened earlier.
        connection = dataSource.getConnection();
        Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&eAccountProtector &8- &fConnected to MySQL database."));
    }

    public void disconnect() {
        try {
            // Handles disconnect being called before connect; a failure while closing is only
            // printed.
            if(connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
