/*
 * Builds parameterised SELECT statements over the notes table and maps each row to a Note when the
 * type argument is 1, or to a Notebook otherwise. The entry methods fill in fixed arguments: -1
 * for unused ids, counts and offsets, and null for unused filters. They then funnel into the
 * ten-argument getItemList, which assembles the WHERE, ORDER BY and LIMIT clauses before getList
 * runs the query. For notes, getList also makes a second lookup in the same table to fill in each
 * note's parent guid. Results come back typed as Object, either a List or a single element, so
 * callers must cast them.
 */
package com.htc.lucy.sync.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.Notebook;

import java.util.ArrayList;
import java.util.List;

public class LucyDBItemNavigator {
	/**
	 * Values for the no argument of getListByGuidType. TYPE_WITH_GUID keeps rows whose guid is
	 * set; any other value keeps rows whose guid is empty or null.
	 */
	public final static int TYPE_WITH_GUID = 0;
	public final static int TYPE_WITHOUT_GUID = 1;
	/**
	 * With a positive columnsType, returns every row of that type, with no parent, status, limit
	 * or offset filter, newest first.
	 */
	static Object getAll(final SQLiteDatabase database, final int columnsType) {
		return getListByNBIDAndType(database, -1, columnsType);
	}
	/**
	 * When id is positive the query filters on id alone, so columnsType only decides whether the
	 * row becomes a Note or a Notebook. A non-positive id, or no match, gives null.
	 */
	static Object getById(final SQLiteDatabase database, final int id, final int columnsType) {
		if (id > 0) {
			List<?> items = (List<?>) getItemList(database, id, -1, columnsType, null,null, null, -1, -1);
			if (null != items && items.size() > 0) {
				return items.get(0);
			}					
		} 
		return null;	
	}		
	
	/**
	 * Pages rows of one type. For example, offset 20 and limitCount 10 give the 21st to 30th
	 * newest rows; a limitCount of zero or less drops both LIMIT and OFFSET.
	 */
	static Object getListByLimitCount(final SQLiteDatabase database, final int offset, final int limitCount, final int columnsType) {
		return getItemList(database, -1, offset, limitCount, columnsType);
	}
	/**
	 * Rows whose parent column equals nbid, narrowed to columnsType when that is positive.
	 */
	static Object getListByNBID(final SQLiteDatabase database, final int nbid, final int columnsType) {
		return getListByNBIDAndType(database, nbid, columnsType);
	}
	private static Object getListByNBIDAndType(final SQLiteDatabase database, final int nbid, final int type) {
		return getItemList(database, nbid, -1, -1, type);
	}
	
	/**
	 * A guid outranks every filter except id, so type is not part of this query and only picks the
	 * object class. An empty guid, or no match, gives null.
	 */
	static Object getItemByGuid(final SQLiteDatabase database, final String guid, final int type) {
		if (!TextUtils.isEmpty(guid)) {
			List<?> items = (List<?>) getItemList(database, -1, -1, type, null, guid, null, -1, -1);
			if (null != items && items.size() > 0) {
				return items.get(0);
			}					
		} 
		return null;		
	}
	
	/**
	 * Unlike the guid lookup, the etag test is ANDed with type=? when type is positive; the newest
	 * matching row is returned.
	 */
	static Object getItemByETag(final SQLiteDatabase database, final String etag, final int type) {
		if (!TextUtils.isEmpty(etag)) {
			List<?> items = (List<?>) getItemList(database, -1, -1, type, null, null, etag, -1, -1);
			if (null != items && items.size() > 0) {
				return items.get(0);
			}					
		} 
		return null;		
	}
	
	/**
	 * Returns the whole matching list rather than its first element, or null for an empty title.
	 */
	static Object getItemByTitle(final SQLiteDatabase database, final String title, final int type) {
		return !TextUtils.isEmpty(title) ? getItemList(database, -1, -1, type, null, null, null, title, -1, -1): null;					
	}
	
	/**
	 * Only statuses 0 through 5 are queried; anything else returns null without touching the
	 * database.
	 */
	static Object getListByStaus(final SQLiteDatabase database, final int status, final int columnsType) {
		if (status >= 0 && status <= 5) {
			List<Integer> statusList = new ArrayList<Integer>(1);
			statusList.add(status);
			return getItemList(database, -1, -1, columnsType, statusList, null, null, -1, -1);					
		} 
		return null;		
	}
	
	/**
	 * Rows whose status is any of 1, 3, 2, 4 or 6; the order of the list only sets the order of
	 * the arguments, not the results.
	 */
	static Object getListByModifiedStaus(final SQLiteDatabase database, final int columnsType) {
		List<Integer> statusList = new ArrayList<Integer>(5);
		statusList.add(1);
		statusList.add(3);
		statusList.add(2);
		statusList.add(4);
		statusList.add(6);
		return getItemList(database, -1, -1, columnsType, statusList, null, null, -1, -1);					
	}
	
	/**
	 * Same shape as getListByModifiedStaus, but with status 0 in place of 3.
	 */
	static Object getBackupList(final SQLiteDatabase database, final int columnsType) {
		List<Integer> statusList = new ArrayList<Integer>(5);
		statusList.add(0);
		statusList.add(1);
		statusList.add(2);
		statusList.add(4);
		statusList.add(6);
		return getItemList(database, -1, -1, columnsType, statusList, null, null, -1, -1);					
	}
	
	/**
	 * Argument order here is nb, offset, limitCount, type, while the private overloads start with
	 * id, nb, type, so callers must follow this order.
	 */
	static Object getItemList(final SQLiteDatabase database, final int nb, final int offset, final int limitCount, final int type) {
		return getItemList(database, -1, nb, type, null, null, null, offset, limitCount);
	}
	/**
	 * Only the guid test can flip: when no equals TYPE_WITH_GUID, the NOT keeps rows whose guid is
	 * non-empty. columnsType both filters the type column and picks the Note or Notebook mapping.
	 */
	static Object getListByGuidType(final SQLiteDatabase database, final int no, final int columnsType) {
		StringBuffer query = new StringBuffer();
		ArrayList<String> args = new ArrayList<String>(4);
		String[] queryArgs = null;
		query.append("select * from notes where ");
		query.append(" type = ? and "); args.add(String.valueOf(columnsType));
		if (TYPE_WITH_GUID == no) {
			query.append(" Not ");
		}
		query.append(" (guid ='' or guid isNull) order by cast(modified_time as integer) desc ");
		int size = args.size();
		if (size > 0) {
			queryArgs = new String[size];
			args.toArray(queryArgs);
		} 
		
		return getList(database, query.toString(), queryArgs, columnsType);		
	}
	
	/**
	 * Lists rows of type 2 whose special_nb_type equals the argument, so the argument is the
	 * special type, not the row type. Because getList receives 2, each row becomes a Notebook.
	 */
	static Object getListByType(final SQLiteDatabase database, final int type) {
		StringBuffer query = new StringBuffer();
		query.append("select * from notes where type = ? and special_nb_type = ? ");
		query.append(" order by cast(modified_time as integer) desc ");
		String[] queryArgs = new String[] {String.valueOf(2), String.valueOf(type)};
		return getList(database, query.toString(), queryArgs, 2);		
	}
	
	
	/**
	 * True for a null or empty list, or when every entry lies within 0 to 5; a single entry such
	 * as 6 makes it false. It only decides whether WHERE is written, while the status clause is
	 * built from any non-null list.
	 */
	private static boolean isValidStatusGruop(final List<Integer> statusList) {
		if (statusList != null && statusList.size() > 0) {
			for (int status : statusList) {
				if (status < 0 || status > 5) {
					return false;
				}
			}
		}
		return true;
	} 
	/**
	 * Same as the ten-argument form, with no title filter.
	 */
	private static Object getItemList(final SQLiteDatabase database, final int id, final int nb, final int type, final List<Integer> statusList, final String guid, final String eTag, final int offset, final int limitCount) {
		return getItemList(database, id, nb, type, statusList, guid, eTag, null, offset, limitCount);
	}
	
	/**
	 * A positive id filters on id alone; failing that, a non-empty guid filters on guid alone;
	 * otherwise parent, type, etag and title are ANDed as present. A non-null status list is then
	 * ANDed as an OR group. Example: nb 3, type 1, statuses [1,3], limitCount 10 and offset 20
	 * give "where parent=? and type=? and ( status=? or status=? ) order by ... limit ? offset ?"
	 * with args 3, 1, 1, 3, 10, 20.
	 */
	private static Object getItemList(final SQLiteDatabase database, final int id, final int nb, final int type, final List<Integer> statusList, final String guid, final String eTag, final String title, final int offset, final int limitCount) {
		StringBuffer query = new StringBuffer();
		ArrayList<String> args = new ArrayList<String>(4);
		query.append("select * from notes ");
		// Records that a condition is already written, so the next one is prefixed with "and".
		boolean needAnd = false;
		if (id > 0 || nb > 0 || type > 0 || isValidStatusGruop(statusList) || !TextUtils.isEmpty(guid) || !TextUtils.isEmpty(eTag) || !TextUtils.isEmpty(title)) {		
			query.append(" where ");
		} 
		
		if (id > 0) {
			query.append(" id=? "); args.add(String.valueOf(id));
			needAnd = true;
		} else if (!TextUtils.isEmpty(guid)) {
			query.append(" guid=? "); args.add(String.valueOf(guid));
			needAnd = true;
		} else {
			if (nb > 0) {
				query.append(" parent=? "); args.add(String.valueOf(nb));			
				needAnd = true;
			}
			
			if (type > 0) {
				if (needAnd) {
					query.append(" and ");
				}
				query.append(" type=? "); args.add(String.valueOf(type));
				needAnd = true;
			}
			
			if (!TextUtils.isEmpty(eTag)) {
				if (needAnd) {
					query.append(" and ");
				}
				query.append(" etag=? "); args.add(String.valueOf(eTag));
				needAnd = true;
			}
			
			if (!TextUtils.isEmpty(title)) {
				if (needAnd) {
					query.append(" and ");
				}
				query.append(" title=? "); args.add(String.valueOf(title));
				needAnd = true;
			}
			
		}
		if (statusList != null) {			
			if (needAnd) {
				query.append(" and ");
			}
			query.append(" ( ");
			int i = 0;
			// i counts the terms written, so "or" goes between entries but not after the last one.
			for (int status : statusList) {
				i ++;
				query.append(" status=? "); args.add(String.valueOf(status));
				if (statusList.size() != i) {
					query.append(" or ");
				}
			}
			query.append(" ) ");
		} 
		// Casting modified_time to integer sorts it numerically, newest first, so the single-item
		// lookups return the most recent match.
		query.append(" order by cast(modified_time as integer) desc ");
		if (limitCount > 0) {
			query.append(" limit ? "); args.add(String.valueOf(limitCount));
		} 
		// SQLite accepts OFFSET only after LIMIT, so it is written only when a limit was.
		if (limitCount > 0 && offset >= 0) {
			query.append("  offset ? "); args.add(String.valueOf(offset));
		}  
		// Null rather than an empty array is passed when the query has no placeholders.
		String queryArgs[] = null;
		int size = args.size();
		if (size > 0) {
			queryArgs = new String[size];
			args.toArray(queryArgs);
		} 
		return getList(database, query.toString(), queryArgs, type);
	}
	
	/**
	 * A null or empty query returns null; otherwise the result is a list, which is empty when
	 * nothing matches. On SQLiteException the stack trace is printed and any rows read before the
	 * failure are still returned.
	 */
	static Object getList(final SQLiteDatabase database, final String query, final String[] queryArgs, final int type) {
		final String ALL_ROW_ID = "id in ( ";
		
		List<Object> result = null;
		if (!TextUtils.isEmpty(query)) {
			if(1 == type) {
				result = new ArrayList<Object>();
			} else {
				result = new ArrayList<Object>();
			}
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(query, queryArgs);
				if(null != cursor) {
					if(cursor.getCount() > 0 && cursor.moveToFirst()) {
						// For get notebook guid.
						List<String> parentArray = new ArrayList<String>();
						// Grows into "id in ( ?,?," with one placeholder per distinct non-zero
						// parent id; the trailing comma is later overwritten with ")". For
						// example, parents 4 and 7 give "id in ( ?,?)".
						StringBuffer parentString = new StringBuffer(ALL_ROW_ID);
						do {
							// Indexes are looked up by column name, so the column order in notes
							// does not matter.
							int id = cursor.getColumnIndex("id");
							int title = cursor.getColumnIndex("title");
							int thumbnailPath = cursor.getColumnIndex("thumbnail_path");
							int noteBasedir = cursor.getColumnIndex("note_base_dir");
							int createTime = cursor.getColumnIndex("create_time");
							int modifiedTime = cursor.getColumnIndex("modified_time");
							int parent = cursor.getColumnIndex("parent");
							int template = cursor.getColumnIndex("template");
							int calendarEvent = cursor.getColumnIndex("calendar_event");
							int lastCP = cursor.getColumnIndex("last_cursor_position");
							int status = cursor.getColumnIndex("status");
							int guid = cursor.getColumnIndex("guid");
							int eTag = cursor.getColumnIndex("etag");
							int isCloud = cursor.getColumnIndex("iscloud");
							int snPublishId = cursor.getColumnIndex("published_id");
							int textContent = cursor.getColumnIndex("text_content");
							int typeSpecial = cursor.getColumnIndex("special_nb_type");

							if(1 == type) {
								int pId = cursor.getInt(id);
								int nbId = cursor.getInt(parent);
								// Zero means no parent notebook and is left out of the lookup; the
								// contains check keeps each parent id only once.
								if (!parentArray.contains(String.valueOf(nbId)) && nbId != 0) {
									parentArray.add(String.valueOf(nbId));
									parentString.append("?,");
								}

								Note n = new Note(pId, cursor.getString(title), cursor.getString(thumbnailPath),
										cursor.getString(lastCP), cursor.getString(noteBasedir), cursor.getString(createTime),
										cursor.getString(modifiedTime), cursor.getString(template),
										cursor.getString(calendarEvent), nbId, cursor.getInt(status),
										cursor.getString(guid), cursor.getString(eTag), cursor.getInt(isCloud) == 1);
								
								n.setSortKey(cursor.getString(snPublishId));
								n.setPlainText(cursor.getString(textContent));
								if (nbId == 0) {
									// Notes without a parent notebook get "0" as parent guid.
									n.setParentGuid("0");
								}
								result.add(n);
							} else {
								// Notebook rows also keep special_nb_type through setSpecialType.
								int typeS = cursor.getInt(typeSpecial);
								Notebook notebook = new Notebook(cursor.getInt(id), cursor.getString(title), null,
										cursor.getString(createTime),
										cursor.getString(modifiedTime), cursor.getInt(parent), cursor.getInt(status),
										cursor.getString(guid), cursor.getString(eTag), cursor.getInt(isCloud) == 1);
								notebook.setSpecialType(typeS);
								result.add(notebook);
							}

						} while (cursor.moveToNext());

						// The parent lookup runs only when at least one note has a non-zero
						// parent.
						if (1 == type && parentArray.size() > 0 && result.size() > 0) {
							parentString.setCharAt(parentString.length() - 1, ')');
							String[] parents = parentArray.toArray(new String[parentArray.size()]);
							// The string "id, guid" is placed verbatim in the select list, so the
							// query returns id, guid and special_nb_type at indexes 0, 1 and 2.
							Cursor cursorParent = database.query("notes", new String[] {"id, guid", "special_nb_type"}, parentString.toString(), parents, null, null, null);
							if (cursorParent != null) {
								if (cursorParent.moveToFirst()) {
									do {
										int id = cursorParent.getInt(0);
										String guidP = cursorParent.getString(1);
										// Special notebooks are referenced by their special type instead of a guid.
										if (5 == cursorParent.getInt(2)) {
											guidP = String.valueOf(5);
										}
										// An empty parent guid leaves those notes' parent guid
										// unset. Each parent row scans the whole result list to
										// match notes on parent id.
										if (!TextUtils.isEmpty(guidP)) {
											final List<Object> list = result;
											for (Object obj : list) {
												Note note = (Note)obj;
												if (note.getParentId() == id) {
													note.setParentGuid(guidP);
												}
											}
										}

									} while(cursorParent.moveToNext());
								}
								cursorParent.close();
							}

						}
					}
					// Nulling the reference after closing keeps the finally block from closing it
					// a second time.
					cursor.close();
					cursor = null;
				}
			} catch(SQLiteException e) {
				e.printStackTrace();
			} finally {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return result;
	}
}
