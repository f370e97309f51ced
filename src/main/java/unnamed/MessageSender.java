/*
 * Sends text messages over a DataOutputStream as UTF-8 bytes followed by the terminator byte 3, so
 * "016RQ" becomes a 6-byte packet. Callers add messages with enqueue, and a background thread
 * started by the constructor writes them oldest first. sendRequest writes its own request at once
 * on the caller's thread. Both writers hold the sender's lock while taking and writing a message,
 * so two packets are never written at the same time.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class MessageSender
  implements Runnable
{
  private DataOutputStream output;
  public boolean running;
  private Vector queue;
  private String current;

  public MessageSender(DataOutputStream dataOutputStream)
  {
    // Set before the thread starts so that its loop begins at once; clearing running later ends
    // the loop after its current pass.
    this.running = true;
    try {
      this.output = dataOutputStream;
      this.queue = new Vector();
      Thread senderThread = new Thread(this);
      senderThread.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final synchronized void enqueue(String message) {
    synchronized (this.queue)
    {
      this.queue.addElement(message);
    }
    notify();
  }

  public final void run() {
    MessageSender sender = this;

    while (this.running)
      try {
        // At most one message is sent per poll, oldest first. The sender's lock keeps
        // sendRequest from taking or writing a message while this one is taken and written.
        if (this.queue.size() > 0) synchronized (this) {
          try {
            sender.current = null;
            sender.current = ((String)sender.queue.elementAt(0));

            String message = sender.current;
            System.out.println("SEND : " + message);

            sender.queue.removeElementAt(0);

            byte[] packet = null;
            try {
              byte[] bytes = sender.current.getBytes("UTF-8");
              packet = new byte[bytes.length + 1];
              System.arraycopy(bytes, 0, packet, 0, bytes.length);

              // each message ends with byte 3
              packet[(packet.length - 1)] = 3;
            }
            catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            // If encoding fails, the message has already been removed from the queue, so it is
            // dropped without being written.
            if (packet != null)
              try {
                sender.output.write(packet);
                sender.output.flush();
              } catch (IOException e) {
                e.printStackTrace();
              }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }

        // Polling interval: when messages back up, the queue drains at about one message per 10 ms
        // pass.
        Thread.sleep(10L);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * The write happens on the calling thread, not the sender thread. The request queued here is
   * the one written, even when older messages wait in the queue.
   */
  public final synchronized void sendRequest()
  {
    enqueue("016RQ");
    try {
      this.current = null;
      this.current = ((String)this.queue.lastElement());

      System.out.println("Send:" + this.current);

      this.queue.removeElementAt(this.queue.size() - 1);

      byte[] packet = null;
      try {
        byte[] bytes = this.current.getBytes("UTF-8");
        packet = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, packet, 0, bytes.length);

        packet[(packet.length - 1)] = 3;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      if (packet != null)
        try {
          this.output.write(packet);
          this.output.flush();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Any messages still waiting are discarded after the stream closes, so they are never written.
   */
  public final void close() throws IOException
  {
    this.output.close();
    this.queue.removeAllElements();
  }
}
