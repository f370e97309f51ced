/*
 * Runs a background thread, started by the constructor, that takes packets from a shared Vector
 * oldest first, one about every 10 ms, and passes each to the listener's handleEvent.
 */
package unnamed;

import java.util.Vector;

public final class PacketDispatcher implements Runnable {
    private final Vector queue;
    private boolean running = true;
    private AppContext listener;
    private Event current;

    public PacketDispatcher(Vector packetQueue, AppContext listener) {
        this.queue = packetQueue;
        this.listener = listener;
        this.running = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        this.running = false;
    }

    public void enqueue(Packet entry) {
        this.queue.addElement(entry);
    }

    public void run() {
        while (this.running) {
            try {
                synchronized (this.queue) {
                    if (this.queue.size() > 0) {
                        // The head is taken and handled while holding the queue's lock, which
                        // Vector's own methods also use, so enqueue waits until handling ends. An
                        // element that is not a Packet throws, is printed and is lost.
                        this.current = (Event) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        this.listener.handleEvent((Packet) this.current);
                    }
                }
                Thread.sleep(10L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
