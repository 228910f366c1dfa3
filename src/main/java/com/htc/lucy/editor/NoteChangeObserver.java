/*
 * Content observer that reacts when the open note's row changes. The current note's ID must equal
 * the URI's last path segment. Then a second path segment of "remove" clears the note's calendar
 * event, and anything else starts a BaseLoaderThread.
 */
package com.htc.lucy.editor;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.htc.lucy.datamodel.Note;

import java.util.List;

class NoteChangeObserver extends ContentObserver  { 
	final LandingActivity activity;
	NoteChangeObserver(
			final LandingActivity activity,
			final Handler handler) {
		// The handler given to super decides which thread onChange runs on.
		super(handler);
		this.activity = activity;
	}
	
	
			@Override 
			public void onChange(boolean selfChange, Uri uri) { 
				// force re-load note if content changed

				if (activity.mBase == null) {
					return;
				}
                Note note = activity.mBase.getCurrentNote();
                String noteId = uri.getLastPathSegment();
                
                if (note != null && !TextUtils.isEmpty(noteId)) {
                    if (String.valueOf(note.getId()).equals(noteId)) {
                        // a "remove" segment clears the calendar event, anything else reloads the note
                        List <String> lstSeg = uri.getPathSegments();
                        // For segments [x, remove, 42] with note 42 open, the event is cleared;
                        // for [x, edit, 42] the note reloads.
                        String evt = lstSeg.get(1);
                        
                        if (!TextUtils.isEmpty(evt) &&  evt.equals("remove")) {
                            note.setCalendarEvent(null);
                        } else {
                            new BaseLoaderThread(activity).start();
                        }
                    }
                }
			}
		};
