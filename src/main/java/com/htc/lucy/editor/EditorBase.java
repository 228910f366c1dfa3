/*
 * Keeps the editing state of one open note: its notebook and note ids, whether it is new and still
 * deletable, and whether a save is running or pending. Three constructors open a note by id, start
 * with no note, or reopen the note stored in preferences. Each creates a NoteCipher and a
 * NoteTaskManager, which carries out loads, saves, thumbnails and screenshots and reports back
 * through stringListener. The save methods fill the note from editor output and pass it to that
 * task manager. Each of them returns false without saving while the task manager reports running
 * tasks.
 */
package com.htc.lucy.editor;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.htc.lib1.calendar.provider.helper.CalendarEvent;
import com.htc.lib1.calendar.helper.CalendarManager;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.exporter.NoteShareController;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteCipher;
import com.htc.lucy.util.NoteTaskManager;
import com.htc.lucy.util.StringListener;
import com.htc.lucy.util.ValueListener;

import java.util.HashSet;

import org.json.JSONObject;

public class EditorBase 
{
	public NoteShareController exporter;
	private String noteTitle = null;
	private String noteUri = null;
	/**
	 * Set to true by saveNote and to false by saveNoteForExport; isModified reports it together
	 * with pendingSave.
	 */
	boolean saving = false;
	Note currentNote;
	final Context context;

	/**
	 * Keeps the given id even when no notebook matches and noteBook falls back to notebook 0;
	 * clearPrefs stores 0 here.
	 */
	private int noteBookId;
	/**
	 * -1 means no note is open; reset, deleteNote, clearPrefs and the no-note constructor set it.
	 */
	private int noteId;
	LucyDBManager dataModel;
	private NoteNavigator noteBook;
	/**
	 * Its hasRunningTasks result gates every save method and markDirty.
	 */
	final NoteTaskManager autoSaver;
	/**
	 * Passed to Note.load2 whenever a note is loaded, and to closeResources after an export save.
	 */
	private final NoteCipher calendarHelper;
	private final ClipboardManager clipboard;
	WebView webView = null;
	/**
	 * Set by markDirty, and only when a change arrives while a background task is running.
	 */
	boolean pendingSave = false;
	ValueListener listener = null;
	private boolean  loaded = false;
	/**
	 * newNote and deletable are both set by createNote and cleared by reset; shouldDelete needs
	 * both.
	 */
	private boolean newNote = false;
	private boolean deletable = false;
	boolean cancelled = false;
	
	
	public void setListener(ValueListener listener) {
		this.listener  = listener;
	}
	
	/**
	 * Field initializers run before the constructor bodies, so this listener already exists when
	 * each constructor passes it to NoteTaskManager.
	 */
	private final StringListener stringListener = new NoteStateListener(this);
	
	/**
	 * Reads the note's parent notebook id through a newly created LucyDBManager, then delegates to
	 * the id-based constructor with the given dataModel.
	 */
	public EditorBase(int NoteID, Context context,LucyDBManager dataModel) 
	{
		this(context, NoteNavigator.loadParentId(NoteID,  new LucyDBManager(context).getReadableDb()), NoteID, dataModel);
	}

	/**
	 * Stores the open notebook and note so that the preference constructor can reopen them.
	 */
	public void savePrefs() {
		LucyPreferences.setLastNotebook(context, noteBookId);
		LucyPreferences.setLastNote(context, noteId);
	}
	
	/**
	 * Sets both ids to notebook 0 and note -1 and stores that pair as well.
	 */
	public void clearPrefs() {
		noteId = -1;
		noteBookId = 0;
		savePrefs();
	}

	public int getNoteBookId() 
	{
		return noteBookId;
	}

	public Note getCurrentNote() 
	{
		Logger2.logInfo("Lucy", "check getCurrentNote "
				+ ((this.currentNote == null) ? "null"
						: this.currentNote.toString()));
		return currentNote;
	}

	
	/**
	 * Creates the note in the current noteBook. loaded becomes true even when creation returns
	 * null; in that case the flags and noteId keep their old values.
	 */
	public Note createNote() 
	{
		currentNote = noteBook.createNote(true);
		loaded = true;
		if (currentNote != null) 
		{
			newNote = true;
			deletable = true;
			currentNote.load2(calendarHelper);
			noteId = currentNote.getId();
		}
		return currentNote;
	}
	
	public boolean isNewNote() {
		return newNote;
	}

	/** A new note stays deletable until a save with content (prepareSave(false)). */
	public void prepareSave(boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * Example: after createNote followed by prepareSave(false), this returns false, so the note is
	 * kept.
	 */
	public boolean shouldDelete() {
		return newNote && deletable && currentNote != null;
	}

	/** Forgets the note after it was deleted. */
	public void reset() {
		// noteBookId and noteBook are kept, so a following createNote goes to the same notebook.
		currentNote = null;
		noteId = -1;
		newNote = false;
		deletable = false;
		loaded = false;
	}

	public boolean isModified() {
		return pendingSave || saving;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Opens an existing note by id. A notebook id that matches no notebook falls back to notebook
	 * 0. A note id that matches no note leaves currentNote null but keeps noteId.
	 */
	public EditorBase(Context context, int noteBookId, int noteId,  LucyDBManager dataModel) 
	{
		
		if (dataModel == null)
			this.dataModel = new LucyDBManager(context);
		else
			this.dataModel = dataModel;
		calendarHelper = new NoteCipher(this.dataModel.getReadableDb());
		noteBook = NoteNavigator.forNotebook(0, this.dataModel);
		autoSaver = new NoteTaskManager(stringListener, this.dataModel);
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		this.context = context;
		this.noteBookId = noteBookId;
		noteBook = NoteNavigator.forNotebook(this.noteBookId,
				this.dataModel);
		if (noteBook == null) {
			noteBook = NoteNavigator.forNotebook(0,
					this.dataModel);
		}
		this.noteId = noteId;
		currentNote = NoteNavigator.loadNote(noteId,
				this.dataModel.getReadableDb());

		if (currentNote != null) 
		{
			currentNote.load2(calendarHelper);
			autoSaver.startLoadNote(currentNote, this.dataModel);
		} 
		else 
		{
			Logger2.logInfo("Lucy",
					"check LucyLandingBase mCurrentNote is nulll from DB");
		}

	}

	/**
	 * Opens a notebook with no note (noteId -1); createNote supplies one.
	 */
	public EditorBase(Context context, int noteBookId, LucyDBManager dataModel) 
	{

		if (dataModel == null)
			this.dataModel = new LucyDBManager(context);
		else
			this.dataModel = dataModel;
		calendarHelper = new NoteCipher(this.dataModel.getReadableDb());
		noteBook = NoteNavigator.forNotebook(0, this.dataModel);
		autoSaver = new NoteTaskManager(stringListener, this.dataModel);
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		this.context = context;
		this.noteBookId = noteBookId;
		noteId = -1;
		noteBook = NoteNavigator.forNotebook(this.noteBookId,
				this.dataModel);
		if (noteBook == null) {
			noteBook = NoteNavigator.forNotebook(0,
					this.dataModel);
		}

		currentNote = null;

		Logger2.logInfo("Lucy",
				"check LucyLandingBase mCurrentNote is set as nulll in LucyLandingBase(Context ctx, int NBID)");

	}

	// Restores the notebook and note saved in the preferences, then resets them
	public EditorBase(Context context
	, LucyDBManager dataModel) 
	{
		if (dataModel == null)
			this.dataModel = new LucyDBManager(context);
		else
			this.dataModel = dataModel;
		calendarHelper = new NoteCipher(this.dataModel.getReadableDb());
		noteBook = NoteNavigator.forNotebook(0, this.dataModel);
		autoSaver = new NoteTaskManager(stringListener, this.dataModel);
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		this.context = context;
		noteBookId = LucyPreferences.getLastNotebook(context);
		noteId = LucyPreferences.getLastNote(context);
		// The stored pair is cleared right after it is read, so a second restore finds nothing
		// unless savePrefs runs again.
		LucyPreferences.setLastNotebook(context, 0);
		LucyPreferences.setLastNote(context, -1);
		noteBook = NoteNavigator.forNotebook(noteBookId,
				this.dataModel);
		if (noteBook == null) {
			noteBook = NoteNavigator.forNotebook(0,
					this.dataModel);
		}
		currentNote = loadNoteByPref(noteBookId, noteId);
		if (currentNote != null) 
		{
			currentNote.load2(calendarHelper);
			autoSaver.startLoadNote(currentNote, this.dataModel);
		} 
		else
		{
			Logger2.logInfo("Lucy",
					"check LucyLandingBase mCurrentNote is null from getNoteByPrefInfo ");
		}

	}

	/**
	 * Returns null when the notebook has no notes or no note id was stored (-1); otherwise it
	 * loads the note by id alone. It also reassigns noteBook from notebookId.
	 */
	private Note loadNoteByPref(int notebookId, int NoteId) {
		this.noteBook = NoteNavigator.forNotebook(notebookId,
				this.dataModel);

		if (noteBook.countNotes() == 0) {
			return null;
		}

		if (NoteId == -1) {
			return null;
		}
		return NoteNavigator.loadNote(NoteId,
				this.dataModel.getReadableDb());
	}


	/**
	 * Common save path: records the cursor, guarantees a title, trims resources to those that
	 * clipboard HTML still uses, and stores the plain text and document JSON. It then writes to
	 * the database or only refreshes the thumbnail. It always returns true, so a false from a
	 * caller comes from that caller's own checks.
	 */
	private boolean persistNote(Picture picture, String lastCursorOffset,
			String pureText, JSONObject htmlDocJson, boolean updateDB) 
	{
		currentNote.setLastCursorPosition(lastCursorOffset);

		ensureTitle();

		// Keep the note resources that HTML on the clipboard still refers to
		ClipData clipData = clipboard.getPrimaryClip();
		if (clipData != null) 
		{
			ClipDescription description = clipData.getDescription();
			// Only HTML clips are scanned; an HTML clip with no file sources still calls
			// retainResources with an empty set.
			if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) 
			{
				HashSet<String> includedAssets = new HashSet<String>();
				for (int i = 0; i < description.getMimeTypeCount(); ++i) 
				{
					if (description.getMimeType(i).equals(
							ClipDescription.MIMETYPE_TEXT_HTML)
							&& clipData.getItemCount() > i) {
						String pasteHtml = clipData.getItemAt(i).getHtmlText();
						if (pasteHtml == null) {
							continue;
						}
						String[] split = pasteHtml.split("src=\"file://");
						for (int j = 1; j < split.length; ++j) {
							String filename = split[j].split("\"")[0];
							includedAssets.add(filename);
						}
					}
				}
				currentNote.retainResources(includedAssets);
			}
		}
		// A null pureText keeps the note's previous plain text.
		if (pureText != null)
		{
			currentNote.setPlainText(pureText);
		}
		currentNote.putExportProperty("document", htmlDocJson);

		// When updateDB is false, only the thumbnail is refreshed.
		if (updateDB) 
		{
			autoSaver.saveNote(currentNote, picture);
		} 
		else 
		{
			autoSaver.startSaveThumbnail(currentNote, picture);
		}
		return true;
	}

	private void ensureTitle() 
	{
		// Null and empty titles both get the default title string.
		if (TextUtils.isEmpty(currentNote.getTitle()))
		{
			String noteTitle = context.getResources().getString(
					R.string.note_default_title);
			currentNote.setTitle(noteTitle);
		}

	}

	/**
	 * Starts a screenshot of the note for the given listener and always returns true.
	 */
	public boolean shareNote(Context context, ValueListener exporter) 
	{
		autoSaver.startScreenshot(context, currentNote, exporter);
		return true;
	}

	


	/**
	 * Only cancels the task manager's screenshot work; pendingSave and saving are left unchanged.
	 */
	public void flushPendingSave() 
	{
		autoSaver.cancelScreenshot();
	}

	/**
	 * Returns false and changes nothing while tasks are running; otherwise it sets saving and runs
	 * persistNote.
	 */
	public boolean saveNote(Picture p, String lastCursorPos, String plaintText,
			JSONObject htmlDocJson, boolean updateDB) 
	{
		if (!autoSaver.hasRunningTasks()) 
		{
			saving = true;
			return persistNote(p, lastCursorPos, plaintText, htmlDocJson, updateDB);
		} 
		else 
		{
			return false;
		}

	}

	/**
	 * Saves the note to the database and then closes its resources.
	 */
	public boolean saveNoteForExport(Picture picture, String cursorPosition,
			String pureText, JSONObject htmlDocJson)
	{
		Logger2.logDebug("Lucy", "saveNoteForExport");
		if (!autoSaver.hasRunningTasks())
		{
			// Unlike saveNote, this clears saving and always writes to the database, then closes
			// the note's resources with the cipher helper.
			saving = false;
			boolean saveIsOK = persistNote(picture, cursorPosition, pureText, htmlDocJson, true);
			currentNote.closeResources(true, calendarHelper);
			return saveIsOK;
		} else 
		{
			return false;
		}
	}

	/**
	 * Lighter save from the WebView. It returns false when tasks are running or no note is open.
	 * It skips ensureTitle and clipboard trimming, keeps the WebView in the field, captures its
	 * current picture, and hands the rest to ExportStartListener with the saveNote flag.
	 */
	public boolean captureAndSave(boolean saveNote,
			final WebView webView, String lastCursorPos, 
			String plaintText, JSONObject htmlDocJson) 
	{
		if (autoSaver.hasRunningTasks() || currentNote == null) 
		{
			return false;
		}
		currentNote.setLastCursorPosition(lastCursorPos);
		if (plaintText != null) 
		{
			currentNote.setPlainText(plaintText);
		}

		currentNote.putExportProperty("document", htmlDocJson);
		this.webView = webView;
		autoSaver.startSaveNote(currentNote, webView.capturePicture(),
				new ExportStartListener(this, saveNote));
		return true;
	}

	public boolean deleteCurrentNote() 
	{
		return deleteNote(true);
	}

	/**
	 * Returns false only when no note is open; otherwise it deletes through the notebook and
	 * clears currentNote and noteId.
	 */
	public boolean deleteNote(boolean deleteLocal)
	{
		if (currentNote == null)
		{
			return false;
		}
		
		if (!TextUtils.isEmpty(currentNote.getGUID())) 
		{
		} 
		// The last argument is true exactly when no Lucy account is present.
		noteBook.deleteItem(currentNote.getId(), true, dataModel, !LucyAccounts.hasLucyAccount(context));
		Logger2.logInfo("Lucy", "check mCurrentNote is deleted as null in deleteNote ");
		currentNote = null;
		noteId = -1;
		return true;
	}

	/**
	 * Returns the title the note ends up with, or null when data or its event_uri extra is
	 * missing; a missing URI is also logged.
	 */
	public String onCalendarEventResult(Intent data)
	{
		String title = null;
		if (data != null) 
		{
			String uri = data.getStringExtra("event_uri");
			String eventTitle = data.getStringExtra("event_title");
			if (uri == null) 
			{
				Logger2.logWarn("Lucy",
						"activityResultTakeCalEvent: strEventUri = null");
			} 
			else 
			{
				title = updateCalendarTitle(uri, eventTitle);
			}
		}
		return title;
	}

	

	// Keeps a custom note title unless it still matches the linked event's title
	private String updateCalendarTitle(String calendarEventUri, String GuestText) {
		String setDefaultTitle = GuestText;
		String currentTitle = currentNote.getTitle();
		String uri = currentNote.getCalendarEvent();
		String defaultTitle = context.getResources().getString(
				R.string.note_default_title);
		// Example: the title "Meeting notes" with a linked event titled "Standup" stays "Meeting
		// notes". An empty title, the default title, or a title equal to the linked event's title
		// is replaced by the new event title.
		if (!TextUtils.isEmpty(currentTitle)
				&& !currentTitle.equals(defaultTitle)) {
			if (!TextUtils.isEmpty(uri)) {
				Uri eventUri = Uri.parse(uri);
				if (eventUri != null) {
					CalendarEvent event = CalendarManager.getInstance(context)
							.queryCalendar(eventUri);
					if (event != null) {
						String currentEventTitle = event.getTitle();
						if (currentEventTitle == null
								|| !currentEventTitle.equals(currentTitle)) {
							setDefaultTitle = currentTitle;
						}
					} else {
						setDefaultTitle = currentTitle;
					}
				} else {
					setDefaultTitle = currentTitle;
				}
			} else {
				setDefaultTitle = currentTitle;
			}
		}

		// The new event URI is linked whichever title is chosen.
		currentNote.setCalendarEvent(calendarEventUri);
		currentNote.setTitle(setDefaultTitle);
		return setDefaultTitle;
	}

	/**
	 * With no task running, this does nothing.
	 */
	public void markDirty() {
		if (autoSaver.hasRunningTasks()) {
			pendingSave = true;
		}
	}

	/**
	 * Stores an empty string in memory only; unlinkCalendarEvent stores null instead and also
	 * clears the link in the database.
	 */
	public boolean clearCalendarEvent() {
		currentNote.setCalendarEvent("");
		return true;
	}

	public boolean hasCalendarEvent() {
		if (currentNote == null || context == null) {
			return false;
		}
		CalendarManager calendarManager = CalendarManager.getInstance(context);
		String calendarEvent = currentNote.getCalendarEvent();
		if (calendarEvent == null) {
			return false;
		}
		Uri eventUri = Uri.parse(calendarEvent);
		return calendarManager.hasPhonebookTracking(eventUri);
	}
	
	/**
	 * Counts notebooks, not notes; a missing navigator also counts as empty.
	 */
	public boolean isNoteBookEmpty() {
		if (noteBook == null || noteBook.countNotebooks() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rereads the event link from the database; an empty stored value becomes null in memory.
	 */
	public void refreshCalendarEvent() {
		if (currentNote != null && dataModel != null) {
			String calendarEvent = NoteNavigator.loadCalendarEvent(
					currentNote.getId(), dataModel.getReadableDb());
			if (!TextUtils.isEmpty(calendarEvent)) {
				currentNote.setCalendarEvent(calendarEvent);
			} else {
				currentNote.setCalendarEvent(null);
			}
		} else {
			Logger2.logWarn("Lucy", "setCalendarEvent() null data");
		}
	}

	public void unlinkCalendarEvent() {
		if (currentNote != null && dataModel != null) {
			currentNote.setCalendarEvent(null);
			NoteNavigator.clearCalendarEvent(
					currentNote.getId(), dataModel.getWritableDb());
		}
	}

	/**
	 * Reloads the open note by its id and returns its status, or 7 when the reload finds nothing.
	 * A note must be open because its id is read first; a failed reload leaves currentNote null.
	 */
	public int reloadNote() {
		int status = 7;
		currentNote = NoteNavigator.loadNote(currentNote.getId(),
				dataModel.getReadableDb());
		if (currentNote != null && calendarHelper != null) {
			currentNote.load2(calendarHelper);
			status = currentNote.getStatus();
		} else {
			Logger2.logError("Lucy", "reLoadNote fail");
		}
		return status;
	}
}
