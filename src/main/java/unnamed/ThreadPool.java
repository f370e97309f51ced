/*
 * Runs a single thread, started by the constructor, that loops while running is true. Each pass
 * takes the first task from the Vector, appends it back to the end and runs it, so non-null tasks
 * run over and over in round-robin order and are never dropped. With no tasks the loop keeps
 * polling without waiting. attachSender only stores the sender.
 */
package unnamed;

import java.util.Vector;

// Background thread that keeps running the queued Runnable tasks in turn
public final class ThreadPool implements Runnable
{

    private Thread pool;
    private Vector tasks;
    private boolean running;
    private MessageSender sender;

    public ThreadPool()
    {
        tasks = new Vector();
        running = true;
        pool = new Thread(this);
        pool.start();
    }

    public final void run()
    {
        while(running) 
        {
            try
            {
                Runnable runnable;
                if((runnable = getTask()) != null)
                    runnable.run();
                else
                    tasks.removeElement(runnable);
            }
            catch(Exception exception)
            {
                // An exception from a task is printed and the loop goes on with the next one.
                System.out.println((new StringBuffer()).append("Main thread pool error:").append(exception.toString()).toString());
            }
        }
    }

    public final void addTask(Runnable runnable)
    {
        try
        {
            synchronized(tasks)
            {
                if(tasks != null)
                    tasks.addElement(runnable);
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("Error putTask:").append(exception.toString()).toString());
        }
    }

    private Runnable getTask()
    {
        Runnable runnable = null;
        try
        {
            synchronized(tasks)
            {
                if(tasks.size() > 0)
                {
                    runnable = (Runnable)tasks.elementAt(0);
                    tasks.removeElementAt(0);
                    // put it back at the end so it runs again on a later pass
                    addTask(runnable);
                }
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("Error getTask:").append(exception.toString()).toString());
        }
        return runnable;
    }

    public final void attachSender(MessageSender sender)
    {
        this.sender = sender;
    }
}
