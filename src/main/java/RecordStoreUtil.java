/*
 * Static helpers over the MIDP record store and resources. Each record-store call opens the named
 * store, does one operation and closes it. Failures become a return value instead of an exception.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil 
{
	public static final boolean createRecordStore(String storeName)
	{
		try 
		{
			// Opens with create enabled, so true means the store exists afterwards, whether it was
			// new or not.
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			recordStore.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Opening without create fails for a missing store, and that failure is reported as false.
	 */
	public static final boolean recordStoreExists(String storeName)
	{
		try 
		{
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			recordStore.closeRecordStore();
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}
	}
	
	public static final int appendRecord(String storeName, byte[] record)
	{
		// The id stays -1 when opening or adding fails.
		int recordId = -1;
		try 
		{
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			recordId = recordStore.addRecord(record, 0, record.length);
			recordStore.closeRecordStore();
		}
		catch (Exception ex) { }
		return recordId;
	}
	
	public static final boolean writeRecord(String storeName, int recordId, byte[] record)
	{
		try 
		{
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			recordStore.setRecord(recordId, record, 0, record.length);
			recordStore.closeRecordStore();
			return true;
		}
		catch (Exception ex) 
		{
			return false;
		}
	}
	
	public static final byte[] readRecord(String storeName, int recordId)
	{
		try 
		{
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			byte[] buffer = new byte[recordStore.getRecordSize(recordId)];
			recordStore.getRecord(recordId, buffer, 0);
			recordStore.closeRecordStore();
			return buffer;
		}
		catch (Exception ex) 
		{
			// Failure yields a one-byte array holding -1, so callers reading element 0 get a
			// non-zero value rather than an exception.
			return new byte[]{-1}; 
		}
	}
	
	/**
	 * Packs the bytes big-endian. intToBytes is the inverse: 258 becomes {0, 0, 1, 2}.
	 */
	public static final int bytesToInt(byte b0, byte b1, byte b2, byte b3)
	{
		return ((b0 & 0xFF) << 24) + ((b1 & 0xFF) << 16) + ((b2 & 0xFF) << 8) + ((b3 & 0xFF));
	}
	
	public static final byte[] intToBytes(int value)
	{
		byte[] buffer = new byte[4];
		buffer[0] = (byte)((value >> 24) & 0xFF);
		buffer[1] = (byte)((value >> 16) & 0xFF);
		buffer[2] = (byte)((value >> 8) & 0xFF);
		buffer[3] = (byte)(value & 0xFF);
		return buffer;
	}
	
	public static final DataInputStream openResource(String resourcePath)
	{
		try 
		{
			return new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
