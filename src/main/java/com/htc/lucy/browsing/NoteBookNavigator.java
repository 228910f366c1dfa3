/*
 * Holds the note list of one notebook and turns edits to it into background work. Constructing it
 * opens a LucyDBManager, builds a NoteTaskManager that reports back through a
 * NoteBookSyncListener, and loads the notes; each sync result reloads them. Delete, group, ungroup
 * and move calls check indices, update the in-memory list at once, then hand the records to the
 * task manager, and each refuses to start while another task runs. Reorders change record
 * positions in memory and push copy() results onto undoStack for saveNotes. A static LOCK and
 * refCount keep the data source open while reads run, and closeSafely defers the close until they
 * end.
 */
package com.htc.lucy.browsing;

import android.content.Context;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteTaskManager;
import com.htc.lucy.util.StringListener;
import com.htc.lucy.util.ValueListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoteBookNavigator
{

	/**
	 * Log tag shared with NoteBookSyncListener.
	 */
	static String TAG = "Lucy";
	/**
	 * Static, so one lock serializes refCount and close checks across every navigator instance.
	 */
	private static Object LOCK = new Object();

	/**
	 * Set to null once closed; isClosed tests for exactly that.
	 */
	private LucyDBManager dataSource;
	private ArrayList<NoteRecord> notes;
	private NoteTaskManager noteWorker;
	private NoteNavigator currentBook;
	/**
	 * 1 lists status-1 notes (or search hits) in notes plus status-2 entries in tabNotes; any
	 * other value lists only status 2 into notes.
	 */
	private int listType;
	private ArrayList<NoteRecord> tabNotes;
	private boolean pendingClose = false;
	/**
	 * Count of reads currently using dataSource; closeSafely only marks the close pending while it
	 * is above zero.
	 */
	private int refCount = 0;
	/**
	 * Field initializers run before the constructor body, so this listener exists when it is
	 * handed to NoteTaskManager.
	 */
	private StringListener syncListener = new NoteBookSyncListener(this);
	String searchKeyword = "";
	/**
	 * Each entry holds copy() results of the records a reorder touched, taken before the change;
	 * saveNotes hands the stack over and clearHistory empties it.
	 */
	ArrayList<NoteRecord[]> undoStack = new ArrayList<NoteRecord[]>();

	public NoteBookNavigator(Context ctx, int bookID, int listType)
	{
		dataSource = new LucyDBManager(ctx);
		noteWorker = new NoteTaskManager(syncListener, dataSource);
		currentBook = NoteNavigator.forNotebook(bookID, dataSource);
		this.listType = listType;

		Logger2.logDebug(TAG, "set noteBook navigator to Root");
		loadNotes();
	}

	private boolean isValidIndex(int index)
	{
		boolean ret = (notes != null && index >= 0 && index < notes.size());
		if (ret == false)
		{
			Logger2.logDebug(TAG, "index out of bound!");
		}
		return ret;
	}

	public void loadNotes()
	{
		/*
		 * Make sure data source will not be closed
		 */
		synchronized (LOCK)
		{
			// A closed navigator returns without touching the lists; otherwise refCount is raised
			// under LOCK so closeSafely cannot close dataSource while the queries below run
			// outside the lock.
			if (isClosed())
			{
				return;
			}
			refCount++;
		}

		if (1 == listType)
		{
			// An empty keyword falls back to the full status-1 list; searchKeyword must not be
			// null.
			if (!searchKeyword.isEmpty())
			{
				notes = NoteNavigator.searchItems(dataSource, searchKeyword, currentBook.getId());
			}
			else
			{
				notes = currentBook.listByStatus(1);
			}
			tabNotes = currentBook.listByStatus(2);
		}
		else
		{
			notes = currentBook.listByStatus(2);
		}
		// Pairs with the increment above and may carry out a deferred close.
		release();
	}

	public void release()
	{
		synchronized (LOCK)
		{
			refCount--;
			// A close requested while reads were running happens here once the last one finishes.
			if ((pendingClose) && (refCount <= 0))
			{
				dataSource.close();
				dataSource = null;
				pendingClose = false;
			}
		}
	}

	public void closeSafely()
	{
		synchronized (LOCK)
		{
			// With tasks running or a read in progress the close is only marked pending and
			// finished by release.
			if (true == noteWorker.hasRunningTasks() || refCount > 0)
			{
				pendingClose = true;
			}
			else
			{
				dataSource.close();
				dataSource = null;
			}
		}
	}

	private boolean isClosed()
	{
		boolean retVal;
		synchronized (LOCK)
		{
			retVal = (dataSource == null);
		}
		return retVal;
	}

	public boolean searchNotes(String prevKeyword, ValueListener listener)
	{

		// Only one async search runs: a running one is cancelled before the next starts.
		if (noteWorker.hasRunningAsyncTasks())
		{
			noteWorker.cancelAsyncTask();
		}

		// loadNotes reads this keyword when listType is 1; the method always returns true.
		searchKeyword = prevKeyword;
		noteWorker.startAsyncTask(listener);
		return true;
	}

	// switch to another note book
	public void switchNoteBook(int whatNoteBook)
	{
		// Only switches the target notebook; notes stays as it was until loadNotes runs.
		currentBook = NoteNavigator.forNotebook(whatNoteBook, dataSource);
	}

	/* load the notes of the given note book */
	public ArrayList<NoteRecord> loadNotesFrom(int whatBook)
	{
		ArrayList<NoteRecord> notesList = null;
		NoteNavigator book = NoteNavigator.forNotebook(whatBook, dataSource);
		int count = book.countNotes();

		// Returns null rather than an empty list for a notebook with no notes.
		if (count <= 0)
		{
			return notesList;
		}
		int offset = 0;
		notesList = book.listItems(offset, count);
		return notesList;
	}

	public int getCount()
	{
		// 0 before a load has filled notes.
		return getNotes() == null ? 0 : notes.size();
	}

	public ArrayList<NoteRecord> getNotes()
	{
		return notes;
	}

	public ArrayList<NoteRecord> getCurrentList()
	{
		// For listType 2 this is notes; otherwise tabNotes, which loadNotes only fills when
		// listType is 1.
		return 2 == listType ? notes : tabNotes;
	}

	public NoteRecord getNote(int index)
	{
		return isValidIndex(index) ? notes.get(index) : null;
	}

	public int getNoteId(int index)
	{
		NoteRecord curNote = getNote(index);
		return curNote != null ? curNote.getId() : -1;
	}

	public int getNoteType(int index)
	{
		// Returns the record's getCount value, the one NoteListAdapter and NotePickerTab branch
		// on, or -1 for a bad index.
		return isValidIndex(index) ? notes.get(index).getCount() : -1;
	}

	public int getNoteFlag(int index)
	{
		// Unlike getNote there is no bounds check, so a bad index throws.
		return notes.get(index).getOrder();
	}

	public int getNoteBookId()
	{
		return currentBook.getId();
	}

	public void resetOrder(int index)
	{
		// Seeds the minimum from the first record, so notes must not be empty. Example:
		// descriptions 5, 3, 7 with index 2 give positions 6, 4, 8, then record 2 gets 3, the
		// smallest original description.
		int newMaxDescription = notes.get(0).getDescription() + 1;

		// reset the order for each of the selected notes
		for (int i = 0; i < notes.size(); i++)
		{
			int newDescription = notes.get(i).getDescription() + 1;
			if (newDescription < newMaxDescription)
			{
				// if the new description is smaller than the max.
				// store it for use
				newMaxDescription = newDescription;
			}

			notes.get(i).setPosition(newDescription);
		}

		notes.get(index).setPosition(newMaxDescription - 1);

	}

	public void moveNote(int sIndex, int tIndex)
	{

		// Example: for sIndex 4, tIndex 1 records 1 to 3 drop their description by one and record
		// 4 takes record 1's old value; for sIndex 1, tIndex 4 records 2 and 3 rise by one and
		// record 1 gets record 4's value plus one.
		int description = notes.get(tIndex).getDescription();

		if (sIndex > tIndex)
		{

			for (int i = 0; i < notes.size(); i++)
			{

				if (i >= tIndex && i < sIndex)
				{
					int description2 = notes.get(i).getDescription();
					int newDescription = description2 - 1;
					notes.get(i).setPosition(newDescription);
				}
			}

			notes.get(sIndex).setPosition(description);
		}
		else
		{

			for (int i = 0; i < notes.size(); i++)
			{

				if (i > sIndex && i < tIndex)
				{
					int description2 = notes.get(i).getDescription();
					int newDescription = description2 + 1;
					notes.get(i).setPosition(newDescription);
				}
			}

			notes.get(sIndex).setPosition(description + 1);
		}
	}

	/**
	 * Move a note from a particular slot to another
	 * 
	 * @param sIndex
	 *            source index
	 * @param tIndex
	 *            target index
	 * @return operation result
	 */
	public boolean reorderNote(int sIndex, int tIndex)
	{
		// Fails with no changes if either index lies outside notes; equal indices succeed with
		// nothing done.
		boolean ret = true;
		// check the safety in advance
		if (!isValidIndex(sIndex) || !isValidIndex(tIndex))
		{
			return false;
		}

		if (sIndex == tIndex)
		{
			// do nothing if the source and target are same
			return ret;
		}

		// when the target index is at the tail
		if ((tIndex + 1) == notes.size())
		{
			// find the source first
			NoteRecord sRecord = notes.get(sIndex);
			NoteRecord dupSRecord = sRecord.copy();
			// A tail target has no following record to use as moveNote's reference, so resetOrder
			// gives the source the smallest description instead.
			resetOrder(sIndex);

			// update the list: move the source to the last
			notes.remove(sIndex);
			// After the removal tIndex equals the list size, so the source is appended; moving
			// index 1 of [A, B, C] gives [A, C, B].
			notes.add(tIndex, sRecord);

			NoteRecord[] dupRecords = { dupSRecord };

			undoStack.add(dupRecords);
		}
		else
		{
			if (sIndex < tIndex)
			{

				// find the records first
				NoteRecord sRecord = notes.get(sIndex);
				// The record after the target is the ordering reference, so the source lands
				// between the target and its successor.
				NoteRecord tRecord = notes.get(tIndex + 1);
				NoteRecord dupSRecord = sRecord.copy();
				NoteRecord dupTRecord = tRecord.copy();

				// update the order of the records
				moveNote(sIndex, tIndex + 1);

				// update the list
				notes.remove(sRecord);
				// With the source removed from before the target, index tIndex sits just after the
				// target: moving 1 to 3 in [A, B, C, D, E] gives [A, C, D, B, E].
				notes.add(tIndex, sRecord);

				// store the duplicated records to stack
				NoteRecord[] dupRecords = { dupSRecord, dupTRecord };

				undoStack.add(dupRecords);
			}
			else
			{
				// find the records
				NoteRecord sRecord = notes.get(sIndex);
				// Moving toward the front, the target itself is the reference.
				NoteRecord tRecord = notes.get(tIndex);
				NoteRecord dupSRecord = sRecord.copy();
				NoteRecord dupTRecord = tRecord.copy();

				// update the order of the records
				moveNote(sIndex, tIndex);

				// update the list
				notes.remove(sRecord);
				// Moving 3 to 1 in [A, B, C, D] gives [A, D, B, C].
				notes.add(tIndex, sRecord);

				// store the duplicated records to stack
				NoteRecord[] dupRecords = { dupSRecord, dupTRecord };

				undoStack.add(dupRecords);
			}
		}

		return ret;
	}

	public String getNoteBookName()
	{

		/*
		 * Make sure data source will not be closed
		 */
		synchronized (LOCK)
		{
			// Same refCount guard as loadNotes; returns null once the data source is closed.
			if (isClosed())
			{
				return null;
			}
			refCount++;
		}

		String nBookName = this.currentBook.getTitle();
		release();
		return nBookName;
	}

	public void clearHistory()
	{
		undoStack.clear();
	}

	public boolean addNote(String whatGroupPath, ValueListener nListener)
	{
		boolean ret = false;

		// Returns false without calling the listener while any task runs.
		if (!noteWorker.hasRunningTasks())
		{

			noteWorker.startFilter(currentBook, whatGroupPath, null, nListener);

			ret = true;
		}

		return ret;
	}

	public boolean deleteNotes(int[] nWhat, ValueListener listener)
	{
		boolean ret = false;

		// A null array is refused, but an empty one still starts a task with an empty list.
		if (nWhat == null || noteWorker.hasRunningTasks())
		{
			return ret;
		}

		for (int i = 0; i < nWhat.length; i++)
		{
			// Every index is checked before any removal, so one bad index leaves notes untouched.
			if (!isValidIndex(nWhat[i]))
			{
				return ret;
			}
		}

		ArrayList<NoteRecord> deleteList = new ArrayList<NoteRecord>(nWhat.length);

		// Sorts the caller's array in place; removing from the highest index first keeps lower
		// indices valid, e.g. [3, 1] removes 3 then 1.
		Arrays.sort(nWhat);
		for (int i = nWhat.length - 1; i >= 0; i--)
			deleteList.add(notes.remove(nWhat[i]));

		noteWorker.startQueryItems(currentBook, deleteList, listener);
		ret = true;
		return ret;
	}

	public boolean groupNotes(String whatGroupPath, int[] nWhat, ValueListener nListener)
	{
		boolean ret = false;

		if (nWhat == null || noteWorker.hasRunningTasks())
		{
			return ret;
		}

		for (int i = 0; i < nWhat.length; i++)
		{
			if (!isValidIndex(nWhat[i]))
			{
				return ret;
			}
		}

		ArrayList<NoteRecord> noteList = new ArrayList<NoteRecord>(nWhat.length);

		Arrays.sort(nWhat);
		for (int i = nWhat.length - 1; i >= 0; i--)
		{
			// Inserting at the front while walking downward leaves noteList in ascending index
			// order.
			noteList.add(0, notes.get(nWhat[i]));
			notes.remove(nWhat[i]);
		}

		for (int i = 0; i < nWhat.length; i++)
		{
			Logger2.logDebug(TAG, "item in group" + noteList.get(i).getId());
		}

		noteWorker.startFilter(currentBook, whatGroupPath, noteList, nListener);

		ret = true;
		return ret;
	}

	// move selected notes to note book
	public boolean moveNotesToBook(int[] nWhat, int nBookTo, ValueListener nListener)
	{
		boolean ret = false;

		// Empty selections are refused here, unlike deleteNotes.
		if (nWhat == null || nWhat.length == 0 || noteWorker.hasRunningTasks())
		{
			return ret;
		}

		for (int i = 0; i < nWhat.length; i++)
		{
			if (!isValidIndex(nWhat[i]))
			{
				return ret;
			}
		}
		ArrayList<NoteRecord> moveList = new ArrayList<NoteRecord>(nWhat.length);

		// Records stay in notes and keep the caller's order; the target book id is passed as a
		// string.
		for (int i = 0; i < nWhat.length; i++)
		{
			moveList.add(notes.get(nWhat[i]));
		}

		noteWorker.startSearchFilter(currentBook, moveList, String.valueOf(nBookTo), nListener);
		ret = true;
		return ret;
	}

	public boolean saveNotes(String whatGroupPath, ValueListener nListener)
	{
		boolean ret = false;

		// Fails at once, reporting "NoteSaved" false to the listener, when a task runs or no
		// reorder has been recorded.
		if (noteWorker.hasRunningTasks() || undoStack.size() == 0)
		{
			nListener.onValue("NoteSaved", false);
			return ret;
		}

		noteWorker.startSearch(currentBook, (List) undoStack, whatGroupPath, nListener);

		ret = true;
		return ret;
	}

	public boolean ungroupNotes(int[] nWhat, ValueListener nListener)
	{
		boolean ret = false;

		if (nWhat == null || noteWorker.hasRunningTasks())
		{
			return ret;
		}

		for (int i = 0; i < nWhat.length; i++)
		{
			if (!isValidIndex(nWhat[i]))
			{
				return ret;
			}
		}

		ArrayList<NoteRecord> ungroupList = new ArrayList<NoteRecord>(nWhat.length);

		// Same removal pattern as groupNotes, so ungroupList ends in ascending index order.
		Arrays.sort(nWhat);
		for (int i = nWhat.length - 1; i >= 0; i--)
		{
			ungroupList.add(0, notes.get(nWhat[i]));
			notes.remove(nWhat[i]);
		}

		noteWorker.startDelete(currentBook, ungroupList, nListener);
		ret = true;
		return ret;
	}

	/**
	 * update the title of the current note book
	 * 
	 * @param title
	 */
	public void updateTitle(String title)
	{
		List<NoteRecord> list = getCurrentList();
		if (null != list)
		{
			for (NoteRecord record : list)
			{
				// Only the entry whose id matches the current notebook counts, and the loop stops
				// at the first one.
				if (record.getId() == currentBook.getId())
				{
					// Renames only for a non-null title that differs from the stored one.
					if (title != null && !title.equals(record.getTitle()))
					{
						record.setTitle(title);
						this.currentBook.renameNotebook(title, record.getCount(), 0);
					}
					break;
				}
			}
		}

	}

}
