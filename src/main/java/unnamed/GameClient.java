/*
 * Opens a socket to the game server and sends text requests over it. The constructor stores the
 * target and calls connect at once. connect tries the given host and port first, and on failure a
 * backup address, which chooseBackupServer may pick at random from AppSettings.servers. Every
 * request method checks game.isConnected() before it passes a string to connection.send; each
 * string is a three-digit code followed by RQ, with any arguments appended after "##" separators.
 * disconnect closes the connection and empties the caller's pendingMessages vector.
 */
package unnamed;

import com.rennovel.game.PiPoGame;
import com.rennovel.game.ServerInfo;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class GameClient
{
  private String serverHost;
  private int serverPort;
  private String backupHost;
  private int backupPort;
  /**
   * Set true once a socket opens; while it is true, connect opens nothing and returns false.
   */
  public boolean connected;
  private SocketConnection socket;
  public PiPoGame game;
  /**
   * Wraps the open socket; stays null until a connect attempt succeeds.
   */
  public Connection connection;
  /**
   * Vector handed in by the caller; disconnect empties it in place, so the caller sees it cleared.
   */
  private Vector pendingMessages;

  public final void changePassword(String account, String newPassword)
  {
    // Sends the account and new password as two ##-separated fields: account a1 and password p2
    // give 071RQ##a1##p2.
    if (this.game.isConnected())
      this.connection.send("071RQ##" + account + "##" + newPassword);
  }

  /**
   * With keepBackup true, the preset backup address is kept if the main server fails; with false,
   * connect may replace it with a random entry from AppSettings.servers.
   */
  public GameClient(String host, int port, Vector messages, PiPoGame game, boolean keepBackup)
  {
    this.serverHost = "203.0.113.10";
    this.serverPort = 8889;
    this.backupHost = "localhost";
    this.backupPort = 8888;
    this.serverHost = host;
    this.serverPort = port;
    this.pendingMessages = messages;
    this.game = game;
    connect(keepBackup);
  }

  // Tries the main server first and falls back to the backup server.
  private boolean connect(boolean keepBackup)
  {
    try
    {
      // A second call on a connected client returns false without opening another socket.
      if (this.connected == true)
        return false;
      System.out.println("Start connect to server : " + this.serverHost + " : " + this.serverPort);
      this.socket = (SocketConnection)Connector.open("socket://" + this.serverHost + ":" + this.serverPort);
      this.connection = new Connection(this.socket, this.game);
      this.connected = true;
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Unless keepBackup is set, the backup address is replaced before the retry below.
      if (!keepBackup)
        chooseBackupServer();
      System.out.println("Can't connect to server : " + this.serverHost + " : " + this.serverPort + " Start reconnect : " + this.backupHost + " : " + this.backupPort);
    }try
    {
      // Reached only when the main attempt threw, because a success above returns first.
      this.socket = ((SocketConnection)Connector.open("socket://" + this.backupHost + ":" + this.backupPort));

      this.connection = new Connection(this.socket, this.game);
      this.connected = true;
      return true;
    }
    catch (Exception e)
    {
      System.out.println("Can not reconnect");
    }
    // Both attempts failed, so connected stays false and connection keeps its earlier value.
    return false;
  }

  // Picks a random known server that differs from the current one.
  private void chooseBackupServer()
  {
    // With fewer than two known servers there is nothing different to pick, so the backup address
    // stays as it was.
    if ((AppSettings.servers == null) || (AppSettings.servers.size() < 2))
      return;
    int index;
    ServerInfo server;
    // Draws again while the pick matches both the current host (case-insensitive) and the port
    // compared as text; a pick that differs in either ends the loop, so for a current server
    // h:8889 an entry h:8888 is accepted.
    do
    {
      index = new Random().nextInt(AppSettings.servers.size());
      server = (ServerInfo)AppSettings.servers.elementAt(index);
    }
    while ((server.host.equalsIgnoreCase(this.serverHost)) && (server.port.equalsIgnoreCase(Integer.toString(this.serverPort))));
    this.backupHost = server.host;
    // The port is stored as text in port and parsed here.
    this.backupPort = Integer.parseInt(server.port);
  }

  public final void sendHeartbeat()
  {
    if (this.game.isConnected())
      this.connection.send("016RQ");
  }

  public final void sendAnswer(int answer, long time)
  {
    if (this.game.isConnected())
      this.connection.send("013RQ##" + answer + "##" + time);
  }

  public final void sendPracticeAnswer(int answer, long time)
  {
    if (this.game.isConnected())
      this.connection.send("047RQ##" + answer + "##" + time);
  }

  public final void requestFriendList()
  {
    if (this.game.isConnected())
      this.connection.send("032RQ");
  }

  public final void requestAvatarList()
  {
    if (this.game.isConnected())
      this.connection.send("037RQ");
  }

  public final void requestTopMoney()
  {
    if (this.game.isConnected())
      this.connection.send("043RQ");
  }

  public final void requestTopScore()
  {
    if (this.game.isConnected())
      this.connection.send("044RQ");
  }

  public final void requestTopWeek()
  {
    if (this.game.isConnected())
      this.connection.send("059RQ");
  }

  public final void requestTopMonth()
  {
    if (this.game.isConnected())
      this.connection.send("063RQ");
  }

  public final void sendPair(int first, int second)
  {
    if (this.game.isConnected())
      this.connection.send("050RQ##" + first + "##" + second);
  }

  public final void acceptInvite(int room, int table)
  {
    if (this.game.isConnected())
      this.connection.send("051RQ##" + room + "##" + table);
  }

  public final void requestBuyAvatar(int id)
  {
    if (this.game.isConnected())
      this.connection.send("036RQ##" + id);
  }

  /**
   * pendingMessages is cleared only if close returns normally; otherwise the exception is printed
   * and the vector is left as is.
   */
  public final void disconnect()
  {
    try
    {
      this.connection.close();

      this.pendingMessages.removeAllElements();
      System.out.println("Close Game Client");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds a client with no address and no connection: connected is false and connection is null.
   */
  public GameClient()
  {
  }

  /**
   * Prints each received command and its data to standard output with a RECEIVED prefix.
   */
  public static void logReceived(String command, String data)
  {
    System.out.println("RECEIVED " + command + " : " + data);
  }

  public static void logDebug(String message)
  {
    System.out.println("DEBUG : " + message);
  }
}
