package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.rennovel.game.AppConfig;

// Sends a top-up SMS on a background thread; the service type picks the number and text
public final class SmsSender implements Runnable
{
    private AppContext handler;
    private AppConfig config;
    private TextMessage message;
    private MessageConnection connection;
    private String phoneNumber;
    private String messageBody;
    public int serviceType;

    public SmsSender(AppContext handler, AppConfig config)
    {
        connection = null;
        message = null;
        phoneNumber = "";
        messageBody = "";
        this.handler = handler;
        this.config = config;
    }

    private void startSend(String s, String s1)
    {
        phoneNumber = s;
        messageBody = s1;
        (new Thread(this)).start();
    }

    public final void selectService(int amount, int service)
    {
        String s = "";
        String s1 = "";
        serviceType = service;
        // Services 0, 1, 2, 4 and 5 take the number from the config. Their text is prefix, a
        // space, the amount and then refCode with no space before it, so amount 50 gives prefix +
        // " 50" + refCode. Services 3 and 6 use fixed numbers and their own text. Any other value
        // leaves both strings empty and still starts a send.
        if(service == 0)
        {
            s = config.template;
            s1 = (new StringBuffer()).append(config.prefix).append(" ").append(amount).append(config.refCode).toString();
        } else
        if(service == 1)
        {
            s = config.altTemplate;
            s1 = (new StringBuffer()).append(config.prefix).append(" ").append(amount).append(config.refCode).toString();
        } else
        if(service == 2)
        {
            s = config.altTemplateB;
            s1 = (new StringBuffer()).append(config.prefix).append(" ").append(amount).append(config.refCode).toString();
        } else
        if(service == 3)
        {
            s = "8133";
            s1 = (new StringBuffer()).append("AG ").append(amount).toString();
        } else
        if(service == 4)
        {
            s = config.smsCode;
            s1 = (new StringBuffer()).append(config.prefix).append(" ").append(amount).append(config.refCode).toString();
        } else
        if(service == 5)
        {
            s = config.altTemplateB;
            s1 = (new StringBuffer()).append(config.prefix).append(" ").append(amount).append(config.refCode).toString();
        } else
        if(service == 6)
        {
            s = "8533";
            s1 = (new StringBuffer()).append("AG  ").append(amount).toString();
        }
        GameClient.logDebug((new StringBuffer()).append(s1).append(", ").append(s).toString());
        startSend(s, s1);
    }

    public final void run()
    {
        try
        {
            connection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(phoneNumber).toString());
            message = (TextMessage)connection.newMessage("text");
            message.setPayloadText(messageBody);
            connection.send(message);
            handler.onSmsResult(true);
        }
        catch(Exception exception)
        {
            // Any exception, including a failed open or cast, reports false.
            handler.onSmsResult(false);
        }
        finally
        {
            try
            {
                // An exception from close is ignored, such as when open failed and left connection
                // null.
                connection.close();
            }
            catch(Exception exception1) { }
        }
    }
}
