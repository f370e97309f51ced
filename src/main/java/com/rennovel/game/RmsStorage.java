/*
 * Base for a single named record store that subclasses fill through loadData and saveData. open
 * creates the store if needed, then loads from it when it has records, or seeds it with saveData
 * when it is empty. close acts only once a store has been opened. getRecordStore returns null
 * until open succeeds.
 */
package com.rennovel.game;

import javax.microedition.rms.RecordStore;

public abstract class RmsStorage
{
	private String recordStoreName;
	private RecordStore recordStore;

	RmsStorage(String recordStoreName)
	{
		this.recordStoreName = recordStoreName;
	}
	
	public final void open()
	{
		try
		{
			// true creates the store if it does not exist, so a first run starts with zero records
			// and goes to saveData.
			recordStore 
			= 
			RecordStore.openRecordStore
			(
				recordStoreName,
				true
			);
			if(recordStore.getNumRecords() > 0)
				loadData();
			else
				saveData();	
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void close()
	{
		if(recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final RecordStore getRecordStore()
	{
		return recordStore;
	}

	abstract void loadData();

	abstract void saveData();
}
