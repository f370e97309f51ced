package com.rennovel.game;

/**
 * A server from the login reply: the text shown for it, its host and its port, kept as passed.
 */
public final class ServerInfo
{
public String label;
public String host;
public String port;

public ServerInfo(int type, String label, String host, String port, int boxWidth, int boxHeight)
{
    this.label = label;
    this.host = host;
    this.port = port;
}

}
