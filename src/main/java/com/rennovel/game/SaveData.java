package com.rennovel.game;

/**
 * Stores settings in a record store as account and password UTF strings, followed by five ints:
 * flagOne, flagTwo, flagThree, flagFour, score. loadData, saveData and saveRecord must all keep
 * this order.
 */
public final class SaveData extends RmsStorage
{

public String account;

public String password;

public int flagOne;

public int flagTwo;

public int flagThree;

public int flagFour;

public int score;

public SaveData(String recordStoreName)
{
    super(recordStoreName);
    account = "";
    password = "";
    flagOne = 0;
    flagTwo = 0;
    flagThree = 0;
    flagFour = 0;
    score = 0;
}

public final void setCredentials(String account, String password)
{
    try
    {
        // If open throws, the field keeps its old value. If only the write fails, the field is
        // changed in memory but not stored.
        open();
        this.account = account;
        this.password = password;
        saveRecord();
        if (getRecordStore() != null) {
            close();
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

public final void setFlagOne(int flag)
{
    try
    {
        open();
        flagOne = flag;
        saveRecord();
        if (getRecordStore() != null) {
            close();
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

public final void setFlagTwo(int flag)
{
    try
    {
        open();
        flagTwo = flag;
        saveRecord();
        if (getRecordStore() != null) {
            close();
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

public final void setFlagThree(int flag)
{
    try
    {
        open();
        flagThree = flag;
        saveRecord();
        if (getRecordStore() != null) {
            close();
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

public final void setFlagFour(int flag)
{
    try
    {
        open();
        flagFour = flag;
        saveRecord();
        if (getRecordStore() != null) {
            close();
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

public final void setScore(int value)
{
    try
    {
        open();
        score = value;
        saveRecord();
        if (getRecordStore() != null) {
            close();
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

final void loadData()
{
    try
    {
        // Reads record 1 only. If the read fails partway, the fields read before the failure hold
        // the new values and the rest keep their old ones.
        byte data[] = getRecordStore().getRecord(1);
        java.io.DataInputStream dataInput = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data, 0, data.length));
        account = dataInput.readUTF();
        password = dataInput.readUTF();
        flagOne = dataInput.readInt();
        flagTwo = dataInput.readInt();
        flagThree = dataInput.readInt();
        flagFour = dataInput.readInt();
        score = dataInput.readInt();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

// appends the current values as a new record
final void saveData()
{
    try
    {
        // 28 is only the starting capacity. With empty strings the record is 24 bytes: a 2-byte
        // length per string plus five 4-byte ints. An account of "abc" and a password of "xyz"
        // give 30 bytes.
        java.io.ByteArrayOutputStream byteOutput = new java.io.ByteArrayOutputStream(28);
        java.io.DataOutputStream dataOutput = new java.io.DataOutputStream(byteOutput);
        dataOutput.writeUTF(account);
        dataOutput.writeUTF(password);
        dataOutput.writeInt(flagOne);
        dataOutput.writeInt(flagTwo);
        dataOutput.writeInt(flagThree);
        dataOutput.writeInt(flagFour);
        dataOutput.writeInt(score);
        dataOutput.flush();
        dataOutput.close();
        byte data[] = byteOutput.toByteArray();
        // Record ids start at 1, so only the first call on an empty store creates the record that
        // loadData and saveRecord use. Later calls add records 2, 3 and so on, which neither of
        // them reads.
        getRecordStore().addRecord(data, 0, data.length);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

// overwrites record 1 with the current values
private void saveRecord()
{
    try
    {
        java.io.ByteArrayOutputStream byteOutput = new java.io.ByteArrayOutputStream(28);
        java.io.DataOutputStream dataOutput = new java.io.DataOutputStream(byteOutput);
        dataOutput.writeUTF(account);
        dataOutput.writeUTF(password);
        dataOutput.writeInt(flagOne);
        dataOutput.writeInt(flagTwo);
        dataOutput.writeInt(flagThree);
        dataOutput.writeInt(flagFour);
        dataOutput.writeInt(score);
        dataOutput.flush();
        dataOutput.close();
        byte data[] = byteOutput.toByteArray();
        // setRecord throws if record 1 does not exist yet. The exception is printed and nothing is
        // stored.
        getRecordStore().setRecord(1, data, 0, data.length);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

}
