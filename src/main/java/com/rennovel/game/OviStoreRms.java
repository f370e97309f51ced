/*
 * Persists a nickname and three ints as a single record, record 1, in its own record store. Each
 * setter opens the store, changes one field, overwrites record 1 through saveRecord and then
 * closes the store. Opening runs loadData when the store has records and saveData when it is
 * empty, so the first open seeds record 1. The field order is UTF nickname, firstRunFlag, count,
 * points, and loadData must read in the same order the writers use.
 */
package com.rennovel.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class OviStoreRms extends RmsStorage
{

	// data of game
	public String nickname = "";
	public int firstRunFlag = 0, count = 10, points = 0;

	public OviStoreRms(String recordStoreName)
	{
		super(recordStoreName);
	}

	public final void setNickname(String nickname)
	{
		try
		{	
			// open reloads every field from storage, so the new value is assigned after it;
			// assigning first would let the reload overwrite it.
			this.open();
			this.nickname = nickname;
			saveRecord();
			if(this.getRecordStore() != null)
				this.close();
		} catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void markFirstRun(int firstRunFlag)
	{
		try
		{	
			this.open();
			this.firstRunFlag = 1;
			saveRecord();
			if(this.getRecordStore() != null)
				this.close();
		} catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void setCount(int count)
	{
		try
		{	
			this.open();
			this.count = count;
			saveRecord();
			if(this.getRecordStore() != null)
			this.close();
		} catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void setPoints(int points)
	{
		try
		{	
			this.open();
			this.points = points;
			saveRecord();
			if(this.getRecordStore() != null)
			this.close();
		} catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * Reads record 1 in write order. If the read fails, the stack trace is printed and the fields
	 * keep their current values.
	 */
	final void loadData()
	{
		try
		{
			byte[] data = this.getRecordStore().getRecord(1);
			DataInputStream dataStream = new DataInputStream
			(
			   new ByteArrayInputStream
			   (
				data, 
				0,
				data.length
			   )
			);
			this.nickname = dataStream.readUTF();	
			this.firstRunFlag = dataStream.readInt();
			this.count = dataStream.readInt();
			this.points = dataStream.readInt();
		} catch (Exception error)
		{
			error.printStackTrace();
		}

	}

	/**
	 * Called by open on an empty store. addRecord then creates the first record, which gets ID 1,
	 * the ID that loadData and saveRecord use.
	 */
	final void saveData()
	{
		try
		{
			// 3*4 is only the starting buffer size. The stream grows to fit the UTF nickname,
			// which takes a 2-byte length plus its bytes.
			ByteArrayOutputStream byteStream 
			= 
			new ByteArrayOutputStream
			(
				3*4
			);
			DataOutputStream dataStream 
			= 
			new DataOutputStream
			(
				byteStream
			);
			  dataStream.writeUTF(nickname);	
			  dataStream.writeInt(firstRunFlag);
		 	  dataStream.writeInt(count);
			  dataStream.writeInt(points);
			  dataStream.flush();
			  dataStream.close();
			byte[] smData = 
			byteStream.toByteArray();
			this.getRecordStore().addRecord
			(
				smData, 
				0,
				smData.length
			);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as saveData, but it overwrites record 1 in place, so setters never add extra
	 * records.
	 */
	private void saveRecord()
	{
		try
		{
			ByteArrayOutputStream byteStream 
			= 
			new ByteArrayOutputStream
			(
				3*4
			);
			DataOutputStream dataStream 
			= 
			new DataOutputStream
			(
				byteStream
			);
			dataStream.writeUTF(nickname);	
		   	dataStream.writeInt(firstRunFlag);
		   	dataStream.writeInt(count);
		   	dataStream.writeInt(points);
 		  	dataStream.flush(); 
		   	dataStream.close();

			byte[] smData 
			= 
			byteStream.toByteArray();
			this.getRecordStore().setRecord
			(
					1, 
					smData, 
					0, 
					smData.length
			);
		} catch (Exception error)
		{
			error.printStackTrace();
		}
	}
}
