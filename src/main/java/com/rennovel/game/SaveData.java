/*
 * Keeps the player's account, password and five progress flags in one record of a record store,
 * mirrored in public fields. Each setter opens the store, changes one field, rewrites record 1
 * through saveRecord and closes the store again. loadData reads record 1 and saveData appends a
 * new record, both through the store the caller already has open. A fresh store therefore needs
 * saveData once before any setter can succeed, because setRecord fails when record 1 does not
 * exist. Errors are printed and swallowed, so callers get no signal that a read or write failed.
 */
package com.rennovel.game;

/**
 * Stores settings in a record store as account and password UTF strings, followed by five ints:
 * guideShown, tutorialStep, remember, hintStep, rulesNoticeSeen. loadData, saveData and saveRecord
 * must all keep this order.
 */
public final class SaveData extends RmsStorage
{

public String account;

public String password;

public int guideShown;

public int tutorialStep;

public int remember;

public int hintStep;

public int rulesNoticeSeen;

/**
 * Defaults to empty strings and zeros so saveData or saveRecord can run before loadData; writeUTF
 * would throw on a null string.
 */
public SaveData(String recordStoreName)
{
    super(recordStoreName);
    account = "";
    password = "";
    guideShown = 0;
    tutorialStep = 0;
    remember = 0;
    hintStep = 0;
    rulesNoticeSeen = 0;
}

/**
 * The field is set only after open() succeeds, so a failing open keeps the old value. A failing
 * saveRecord is caught inside it, which leaves the new value in memory but not in the store. The
 * other setters follow the same steps.
 */
public final void setCredentials(String account, String password)
{
    try
    {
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

public final void setGuideShown(int flag)
{
    try
    {
        open();
        guideShown = flag;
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

public final void setTutorialStep(int flag)
{
    try
    {
        open();
        tutorialStep = flag;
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

public final void setRemember(int flag)
{
    try
    {
        open();
        remember = flag;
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

public final void setHintStep(int flag)
{
    try
    {
        open();
        hintStep = flag;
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

public final void setRulesNoticeSeen(int value)
{
    try
    {
        open();
        rulesNoticeSeen = value;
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
        // Record 1 is read whole. If it is missing or shorter than the layout, the exception is
        // caught; fields read before the failure keep their new values and the rest stay
        // unchanged.
        byte data[] = getRecordStore().getRecord(1);
        java.io.DataInputStream dataInput = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data, 0, data.length));
        account = dataInput.readUTF();
        password = dataInput.readUTF();
        guideShown = dataInput.readInt();
        tutorialStep = dataInput.readInt();
        remember = dataInput.readInt();
        hintStep = dataInput.readInt();
        rulesNoticeSeen = dataInput.readInt();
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
        // 28 is only the starting capacity and the buffer grows as needed. With both strings empty
        // the record is 24 bytes: two 2-byte UTF lengths plus five 4-byte ints.
        java.io.ByteArrayOutputStream byteOutput = new java.io.ByteArrayOutputStream(28);
        java.io.DataOutputStream dataOutput = new java.io.DataOutputStream(byteOutput);
        dataOutput.writeUTF(account);
        dataOutput.writeUTF(password);
        dataOutput.writeInt(guideShown);
        dataOutput.writeInt(tutorialStep);
        dataOutput.writeInt(remember);
        dataOutput.writeInt(hintStep);
        dataOutput.writeInt(rulesNoticeSeen);
        dataOutput.flush();
        dataOutput.close();
        byte data[] = byteOutput.toByteArray();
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
        dataOutput.writeInt(guideShown);
        dataOutput.writeInt(tutorialStep);
        dataOutput.writeInt(remember);
        dataOutput.writeInt(hintStep);
        dataOutput.writeInt(rulesNoticeSeen);
        dataOutput.flush();
        dataOutput.close();
        byte data[] = byteOutput.toByteArray();
        // setRecord replaces the whole of record 1, so the new bytes may be longer or shorter than
        // the old ones.
        getRecordStore().setRecord(1, data, 0, data.length);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

}
