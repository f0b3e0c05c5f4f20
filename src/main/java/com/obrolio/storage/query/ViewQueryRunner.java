/*
 * Runs Couchbase Lite view queries over one database and turns the matched documents into DtRows
 * whose cells are typed GnValues. queryByKeys routes each call to a range query (queryRange, which
 * fans out through queryWithListKey when a key is a nested id list), an exact or prefix lookup
 * (queryView), or a per-word lookup (querySplitKeys). Each of these routes converts keys with
 * toKeyList, upper-cases the keys after the first, builds a Query per QueryType in buildViewQuery
 * or buildRangeQuery, and ends in processQueryResults. That method loads each document, drops
 * local deletions and superseded mirror copies, de-duplicates ids and maps fields through
 * toGnValues using the table's column definitions.
 */
package com.obrolio.storage.query;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteDatabaseCorruptException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteFullException;
import com.enaikoon.ag.storage.api.entity.Column;
import com.enaikoon.ag.storage.api.entity.Table;
import com.enaikoon.ag.storage.api.forms.QueryType;
import com.obrolio.ObrolioLauncherApplication;
import com.obrolio.entities.BankDetails;
import com.obrolio.entities.DataType;
import com.obrolio.entities.EmailAddress;
import com.obrolio.entities.FileInfo;
import com.obrolio.entities.MediaAddress;
import com.obrolio.entities.PhoneNumber;
import com.obrolio.entities.datatypes.DtAssignment;
import com.obrolio.entities.datatypes.DtBankDetails;
import com.obrolio.entities.datatypes.DtCounter;
import com.obrolio.entities.datatypes.DtDate;
import com.obrolio.entities.datatypes.DtDateTime;
import com.obrolio.entities.datatypes.DtEmail;
import com.obrolio.entities.datatypes.DtEnum;
import com.obrolio.entities.datatypes.DtFrequency;
import com.obrolio.entities.datatypes.DtGps;
import com.obrolio.entities.datatypes.DtIBeacon;
import com.obrolio.entities.datatypes.DtInteger;
import com.obrolio.entities.datatypes.DtLong;
import com.obrolio.entities.datatypes.DtMedia;
import com.obrolio.entities.datatypes.DtNumber;
import com.obrolio.entities.datatypes.DtPhoneNumbers;
import com.obrolio.entities.datatypes.DtPointer;
import com.obrolio.entities.datatypes.DtRows;
import com.obrolio.entities.datatypes.DtRowsColumn;
import com.obrolio.entities.datatypes.DtStatus;
import com.obrolio.entities.datatypes.DtText;
import com.obrolio.entities.datatypes.DtTime;
import com.obrolio.entities.datatypes.DtWeekDay;
import com.obrolio.logging.Logger;
import com.obrolio.logging.Logger.LogLevel;
import com.obrolio.resources.ResourceStrings;
import com.obrolio.storage.AppStorage;
import com.obrolio.storage.EntityConverter;
import com.obrolio.storage.GnValue;
import com.obrolio.storage.couch.DatabaseRegistry;
import com.obrolio.storage.couch.query.QueryExecutor;
import com.obrolio.utils.Constants;
import com.obrolio.utils.Dialogs;
import com.obrolio.utils.Timing;
import com.obrolio.utils.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * QueryExecutor bound to one database name; the instance keeps no state besides the name and the
 * registry, and the static helpers below can be called on their own.
 */
public class ViewQueryRunner implements QueryExecutor {
    /**
     * Tag passed to every log, trace and timing call in this class.
     */
    private static String logTag = "com.obrolio.storage.a.c.a.g";

    /**
     * Registry used by most paths to open the database; querySplitKeys, queryWithListKey and
     * buildRangeQuery reach the database through AppStorage's document store instead.
     */
    private DatabaseRegistry store;
    /**
     * Name of the database every query runs against; queryByKeys passes this same value down as
     * the databaseName parameter of the private query methods.
     */
    private String databaseName;

    /**
     * Keeps both references as given; no database is opened until a query runs.
     */
    public ViewQueryRunner(final String databaseName, final DatabaseRegistry store) {
        this.store = store;
        this.databaseName = databaseName;
    }

    /**
     * A non-null endKeys always selects the range path, whatever typeOfQuery says. Otherwise a
     * null typeOfQuery selects queryView and "SPLITKEYVALUES" selects querySplitKeys (which then
     * receives a null endKeys); any other typeOfQuery string returns null instead of rows.
     */
    @Override
    public DtRows queryByKeys(String viewName, List<Object> startKeys, List<Object> endKeys, QueryType queryType, int limit, int startOffset, String typeOfQuery) {
        if (endKeys != null) {
            return queryRange(databaseName, viewName, startKeys, endKeys, queryType, limit, startOffset);
        }

        if (typeOfQuery == null) {
            return queryView(databaseName, viewName, startKeys, queryType, limit, startOffset);

        } else if (typeOfQuery.equals("SPLITKEYVALUES")) {
            return querySplitKeys(databaseName, viewName, startKeys, endKeys, queryType, limit, startOffset);
        }

        return null;
    }

    /**
     * Turns caller values into plain key values the view can compare. A null list returns null.
     * Strings, Integer, Long, Boolean and null pass through unchanged, and a GnValue is unwrapped
     * by its datatype. Any other object type, and any GnValue datatype missing from the switch,
     * adds nothing, so the output can be shorter than the input and later keys shift left by one
     * position.
     */
    public static List toKeyList(List<Object> values) {
        if (values == null) {
            return null;
        }

        List keys = new ArrayList();
        for (Object obj : values) {
            if (obj instanceof String ||
                    obj instanceof Integer ||
                    obj instanceof Long ||
                    obj instanceof Boolean ||
                    obj == null) {
                keys.add(obj);
                continue;
            } else if (obj instanceof GnValue) {
                GnValue gn = (GnValue) obj;
                Object dt = gn.getValue();
                // An empty GnValue still occupies its position as a null key, so the keys after it
                // keep their places.
                if (dt == null) {
                    keys.add(null);
                    continue;
                }
                switch (gn.getDatatype()) {
                    case INTEGER:
                        DtInteger i = (DtInteger) dt;
                        keys.add(i.getInteger());
                        break;
                    case LONG:
                        DtLong l = (DtLong) dt;
                        keys.add(l.getLongNumber());
                        break;
                    case TEXT:
                        DtText s = (DtText) dt;
                        // Empty text is keyed as null, the same as a GnValue with no value.
                        if (s.getText().equals("")) {
                            keys.add(null);
                            break;
                        }
                        keys.add(s.getText());
                        break;
                    case NUMBER:
                        // Whole numbers go in as long, the type the LONG branch produces. For
                        // example, 3.0 casts to 3 and compares equal, so 3L is added; 2.5 casts to
                        // 2, which differs, so 2.5 stays a double.
                        double num = ((DtNumber) dt).getNumber();
                        long number = (long) num;
                        if (num == number) {
                            keys.add(number);
                        } else {
                            keys.add(num);
                        }
                        break;
                    case STATUS:
                        keys.add(((DtStatus) dt).getStatus());
                        break;
                    case DATETIME:
                        keys.add(((DtDateTime) dt).getDateTime());
                        break;
                    case POINTER:
                        keys.add(((DtPointer) dt).getId());
                        break;
                    case ASSIGNMENT:
                        // Assignment and rows-column values become a nested list of id strings.
                        // queryRange detects such nested lists and fans the range out.
                        ArrayList idsList = new ArrayList();
                        // Each element must be a map with an "id" entry; only those ids, as
                        // strings, reach the key.
                        for (HashMap map : (ArrayList<HashMap>) dt) {
                            idsList.add(map.get("id").toString());
                        }
                        keys.add(idsList);
                        break;
                    case DATE:
                        keys.add(((DtDate) dt).getDate());
                        break;
                    case TIME:
                        keys.add(((DtTime) dt).getTime());
                        break;
                    case ROWSCOLUMN:
                        ArrayList idsListRC = new ArrayList();
                        // Each cell contributes the toString of its value, so the nested list
                        // matches the shape the ASSIGNMENT branch builds.
                        for (GnValue gnval : ((DtRowsColumn) dt).getRowsColumn()) {
                            idsListRC.add(gnval.getValue().toString());
                        }
                        keys.add(idsListRC);
                        break;
                    case COUNTER:
                        keys.add(((DtCounter) dt).getLongNumber());
                        break;
                    case ENUM:
                        keys.add(((DtEnum) dt).getCurrentKey());
                        break;
                    case WEEKDAY:
                        // The selected weekdays are packed into one int, so a weekday key compares
                        // as a single number.
                        keys.add(DtWeekDay.WeekDays.getIntFromSelectedWeekDays(((DtWeekDay) dt).getWeekdays()));
                        break;
                    case EMAIL:
                        // Only the first address's "email" entry is keyed. The list must hold at
                        // least one address, since get(0) is called on it.
                        keys.add(((EmailAddress) ((DtEmail) dt).getEmails().get(0)).get("email"));
                        break;
                    case FREQUENCY:
                        keys.add(((DtFrequency) dt).getFrequency().getValue());
                        break;
                    case GPS:
                        // GPS is the one case that adds the Dt object itself rather than a value
                        // extracted from it.
                        keys.add(dt);
                        break;
                    case PHONENUMBERS:
                        // As with email, only the first phone number is keyed, and the list must
                        // not be empty.
                        keys.add(((PhoneNumber) ((DtPhoneNumbers) dt).getPhoneNumbers().get(0)).get("phoneNumber"));
                        break;
                    case BANKDETAILS:
                        // Only the "iban" entry of the first bank details entry is keyed; the list
                        // must not be empty.
                        keys.add(((BankDetails) ((DtBankDetails) dt).getBankDetails().get(0)).get("iban"));
                        break;
                }
            }
        }

        return keys;
    }

    /**
     * Exact or prefix lookup with a single key list, shaped by buildViewQuery. On a
     * CouchbaseLiteException the stack trace is printed and the rows stay empty. A full disk or a
     * corrupted database shows an error dialog instead; in both cases an empty DtRows is still
     * returned, never null.
     */
    private DtRows queryView(String databaseName, String viewName, List<Object> startKeys, QueryType queryType, int limit, int startOffset) {

        long t = System.currentTimeMillis();
        // t was read on the previous line, so the START entry logs about 0.0 and only marks the
        // beginning; END logs the real duration.
        Logger.log(LogLevel.SPEED, logTag, "query START: " + (System.currentTimeMillis() - t) / 1000.0);
        DtRows rows = new DtRows();

        List keys = toKeyList(startKeys);

        // The list is changed in place: every key after the first is upper-cased, and the first
        // key keeps its case.
        upperCaseKeys(keys);
        Logger.log(LogLevel.DATABASE, logTag, "Query keys: " + keys);
        Query query = buildViewQuery(databaseName, viewName, keys, queryType, limit, startOffset);

        try {
            Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
            QueryEnumerator resultEnum = query.run();
            Trace.Tracer.end(token);
            // Results are read through the registry under this.databaseName, which is the same
            // name queryByKeys passed in.
            rows = toDtRows(store.getDatabase(this.databaseName), resultEnum, queryType);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch (SQLiteFullException e) {
            Dialogs.showError(ResourceStrings.get().resolve("@string/$msgBoxDiskIsFull"), true, true);
        } catch (SQLiteDatabaseCorruptException e1) {
            Dialogs.showError(ResourceStrings.get().resolve("@string/$msgBoxDatabaseIsCorrupted"), true, true);
        }

        Logger.log(LogLevel.SPEED, logTag, "query END: " + (System.currentTimeMillis() - t) / 1000.0);
        Timing.log("query()", (System.currentTimeMillis() - t) / 1000.0);
        return rows;
    }

    /**
     * A string key that contains a comma is split on commas, otherwise on spaces. A split that
     * yields two or more pieces makes that key a split key; everything else is a fixed key. One
     * query runs per piece, with the piece appended after all fixed keys, whatever its original
     * position. Example: ["tbl", "red,blue"] runs ["tbl","RED"] and then ["tbl","BLUE"]. startKeys
     * must not be null, because the loop reads its converted list directly.
     */
    public DtRows querySplitKeys(String databaseName, String viewName, List<Object> startKeys, List<Object> endKeys, QueryType queryType, int limit, int startOffset) {
        long t = System.currentTimeMillis();
        Logger.log(LogLevel.SPEED, logTag, "querySplitKeys START: " + (System.currentTimeMillis() - t) / 1000.0);

        DtRows rows = null;

        List startValues = toKeyList(startKeys);

        toKeyList(endKeys);

        ArrayList fixedKeys = new ArrayList();
        ArrayList splitKeys = new ArrayList();

        for (Object value : startValues) {

            if (value instanceof String) {
                String[] values;
                String val = ((String) value);
                // Pieces are not trimmed: "red, blue" splits on the comma into "red" and " blue",
                // and the leading space stays in the second key. A string like "red," yields only
                // ["red"], because String.split drops trailing empty strings, so it stays a fixed
                // key.
                if (val.contains(",")) {
                    values = val.split(",");
                } else {
                    values = val.split(" ");
                }
                if (values.length > 1) {
                    for (String part : values) {
                        splitKeys.add(part);
                    }
                } else {
                    fixedKeys.add(values[0]);
                }

            } else {
                fixedKeys.add(value);
            }
        }

        // The fixed keys are copied into a fresh list for each piece, so upper-casing one query's
        // keys never changes the next query's keys.
        if (splitKeys.size() > 0) {
            for (Object split : splitKeys) {
                ArrayList keys = new ArrayList();
                keys.addAll(fixedKeys);
                keys.add(split);
                upperCaseKeys(keys);

                Logger.log(LogLevel.DATABASE, logTag, "QUERYING VIEW " + viewName + " BY : " + keys);
                Query query = buildViewQuery(databaseName, viewName, keys, queryType, limit, startOffset);

                // The first piece's result becomes the collection that later pieces append to.
                if (rows == null) {
                    try {
                        Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
                        QueryEnumerator resultEnum = query.run();
                        Trace.Tracer.end(token);

                        rows = toDtRows(AppStorage.get().getDocumentStore().getDatabase(databaseName), resultEnum, queryType);

                    } catch (CouchbaseLiteException e) {
                        e.printStackTrace();
                        // rows stays null, as when the unsplit query fails
                        break;
                    }

                    // If the first piece matches nothing, the loop stops and an empty DtRows is
                    // returned rather than null.
                    if (rows.getRows().size() == 0) {
                        //The split keys column doesn't contain non empty values, so set rows to empty and return it
                        rows.getRows().clear();
                        break;
                    }
                } else {
                    try {
                        Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
                        QueryEnumerator resultEnum = query.run();
                        Trace.Tracer.end(token);

                        // Each piece's rows are appended without de-duplication, so a document
                        // that matches k pieces appears k times. The filter after the loop depends
                        // on these repeats.
                        DtRows rowsNext = toDtRows(store.getDatabase(this.databaseName), resultEnum, queryType);

                        if (rowsNext.getRows().size() > 0) {
                            rows.getRows().addAll(rowsNext.getRows());
                        } else {
                            //The split keys column doesn't contain non empty values, so set rows to empty and return it
                            rows.getRows().clear();
                            break;
                        }

                    } catch (CouchbaseLiteException e) {
                        // A failure on a later piece is printed and the loop moves on to the next
                        // piece; rows gathered so far are kept.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // No key was split, so this runs one exact lookup on the fixed keys alone. Here a
            // failed query leaves rows null, so the method returns null.
            upperCaseKeys(fixedKeys);
            Logger.log(LogLevel.DATABASE, logTag, "QUERYING VIEW " + viewName + " BY : " + fixedKeys);

            Query query = buildViewQuery(databaseName, viewName, fixedKeys, queryType, limit, startOffset);
            try {
                Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
                QueryEnumerator resultEnum = query.run();
                Trace.Tracer.end(token);

                rows = toDtRows(AppStorage.get().getDocumentStore().getDatabase(databaseName), resultEnum, queryType);

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }


        // keep, once, each row that was returned more than once
        if (splitKeys.size() > 0 && rows != null) {
            // Example: pieces RED and BLUE, where document A matches both and B matches only RED,
            // give rows [A, B, A]. The first A and B enter seenIds; the second A is already seen
            // and enters keptIds, so only A remains. With three pieces, a document matching any
            // two of them survives. Every row must carry an "_id" cell, which toGnValues adds
            // whenever the document has an _id.
            Set<String> seenIds = new HashSet<>();
            Set<String> keptIds = new HashSet<>();
            List<Map<String, GnValue>> keptRows = new ArrayList<>();
            for (Map<String, GnValue> row : rows.getRows()) {
                String id = row.get("_id").getValue(DtText.class).getText();
                if (!seenIds.add(id) && keptIds.add(id)) {
                    keptRows.add(row);
                }
            }
            rows.getRows().clear();
            rows.getRows().addAll(keptRows);
        }

        Logger.log(LogLevel.SPEED, logTag, "querySplitKeys END: " + (System.currentTimeMillis() - t) / 1000.0);
        Timing.log("querySplitKeys()", (System.currentTimeMillis() - t) / 1000.0);
        return rows;
    }


    /**
     * Bounded range query: both key lists are converted and upper-cased, then either fanned out
     * over a nested id list or run as one buildRangeQuery. A failed single query prints the stack
     * trace and returns empty rows.
     */
    private DtRows queryRange(String databaseName, String viewName, List<Object> startKeys, List<Object> endKeys, QueryType queryType, int limit, int startOffset) {

        long t = System.currentTimeMillis();
        Logger.log(LogLevel.SPEED, logTag, "queryRange START: " + (System.currentTimeMillis() - t) / 1000.0);
        DtRows rows = new DtRows();

        List startKeyList = toKeyList(startKeys);
        List endKeyList = toKeyList(endKeys);

        upperCaseKeys(startKeyList);
        upperCaseKeys(endKeyList);

        // Only the start list is checked for a nested list. When one is present,
        // queryWithListKey's result is returned directly, and the log lines below are skipped.
        if (hasListKey(startKeyList)) {
            return queryWithListKey(databaseName, viewName, startKeyList, endKeyList, queryType, limit, startOffset);
        } else {
            Query query = buildRangeQuery(databaseName, viewName, startKeyList, endKeyList, queryType, limit, startOffset);
            try {
                Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
                QueryEnumerator resultEnum = query.run();
                Trace.Tracer.end(token);
                rows = toDtRows(store.getDatabase(this.databaseName), resultEnum, queryType);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        Logger.log(LogLevel.DATABASE, logTag, "QUERYING VIEW " + viewName + " BY startKeys: " + startKeyList + ",endKeys:" + endKeyList);

        Logger.log(LogLevel.SPEED, logTag, "queryRange END: " + (System.currentTimeMillis() - t) / 1000.0);
        Timing.log("queryRange()", (System.currentTimeMillis() - t) / 1000.0);
        return rows;
    }

    /**
     * Splits each key list into its nested id list and its plain keys, runs one range query per
     * id, and returns the union of the matched documents. The end list must be non-null, its
     * nested list must have at least as many ids as the start list's, and at least one plain key
     * must exist, because each id is inserted at index 1. If a list holds several nested lists,
     * the last one is used.
     */
    private DtRows queryWithListKey(String databaseName, String viewName, List<Object> startKeys, List<Object> endKeys, QueryType queryType, int limit, int startOffset) {
        long t = System.currentTimeMillis();
        Logger.log(LogLevel.SPEED, logTag, "queryWithListKey START: " + (System.currentTimeMillis() - t) / 1000.0);

        ArrayList startKeyOfLists = new ArrayList();
        ArrayList startKeyOfRegulars = new ArrayList();

        ArrayList endKeyOfLists = new ArrayList();
        ArrayList endKeyOfRegulars = new ArrayList();

        // Example: start ["app", ["a","b"], 5] and end ["app", ["a","b"], 9] give plain keys
        // ["app",5] and ["app",9]. The loop below then queries ["app","A",5]..["app","A",9] and
        // ["app","B",5]..["app","B",9].
        for (Object key : startKeys) {
            if (key instanceof ArrayList) {
                startKeyOfLists = (ArrayList) key;
            } else {
                startKeyOfRegulars.add(key);
            }
        }

        for (Object key : endKeys) {
            if (key instanceof ArrayList) {
                endKeyOfLists = (ArrayList) key;
            } else {
                endKeyOfRegulars.add(key);
            }
        }

        Set<String> idResults = new HashSet<>();

        for (int i = 0; i < startKeyOfLists.size(); i++) {
            ArrayList newStartKey = new ArrayList(startKeyOfRegulars);
            // The id is always placed at index 1, whatever its original position, and it is
            // upper-cased again so the nested list does not depend on upperCaseKeys having run.
            newStartKey.add(1, startKeyOfLists.get(i).toString().toUpperCase());

            ArrayList newEndKey = new ArrayList(endKeyOfRegulars);
            newEndKey.add(1, endKeyOfLists.get(i).toString().toUpperCase());

            // limit and startOffset apply to each per-id query separately, not to the combined
            // result.
            Query query = buildRangeQuery(databaseName, viewName, newStartKey, newEndKey, queryType, limit, startOffset);

            Logger.log(LogLevel.DATABASE, logTag, "STARTKEYS: " + newStartKey.toString());
            Logger.log(LogLevel.DATABASE, logTag, "ENDKEYS: " + newEndKey.toString());

            try {
                Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
                QueryEnumerator resultEnum = query.run();
                Trace.Tracer.end(token);
                for (Iterator<QueryRow> it = resultEnum; it.hasNext(); ) {
                    QueryRow r = it.next();
                    // Only document ids are collected. The view's row order and any duplicates
                    // across ids are lost in the HashSet, so the final row order follows set
                    // iteration, not the view's sort order.
                    idResults.add(r.getDocumentId());
                }

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }


        Logger.log(LogLevel.DATABASE, logTag, "QUERYING VIEW " + viewName + " BY startKeys: " + startKeys + ",endKeys:" + endKeys);

        Logger.log(LogLevel.SPEED, logTag, "queryWithListKey END: " + (System.currentTimeMillis() - t) / 1000.0);
        Timing.log("queryWithListKey()", (System.currentTimeMillis() - t) / 1000.0);

        // Each collected id is loaded again and filtered by processQueryResults, which applies the
        // same mirror and local-delete rules as the single-query paths.
        return toDtRowsFromIds(AppStorage.get().getDocumentStore().getDatabase(databaseName), idResults, queryType);

    }

    /**
     * Chooses how toBoundKeysWithMode treats each key. START drops nulls and empty strings, so a
     * start bound becomes a shorter prefix. END replaces an empty string with an empty map, which
     * sorts after strings and numbers in Couchbase collation, so it works as an upper sentinel.
     * NONE copies keys unchanged.
     */
    enum KeyBound {
        START,
        END,
        NONE
    }

    /**
     * Packs the arguments into one compound key wrapped in an outer list, the shape setKeys takes.
     * Example: keysOf("t", 5) returns [["t", 5]].
     */
    public static List<Object> keysOf(Object... values) {
        List list = new ArrayList<Object>();
        for (Object v : values) {
            list.add(v);
        }
        return toBoundKeysWithMode(list, KeyBound.NONE, true);
    }

    /**
     * Same as toBoundKeysWithMode with KeyBound.NONE: the keys are copied unchanged and, when
     * absoluteKey is set, wrapped as one compound key.
     */
    public static List<Object> toBoundKeys(List<Object> values, boolean absoluteKey) {
        return toBoundKeysWithMode(values, KeyBound.NONE, absoluteKey);
    }


    /**
     * A null list returns null, even when absoluteKey is set. Example with ["T", ""]: START gives
     * ["T"] and END gives ["T", {}], so SORT covers every key that begins with "T". START also
     * drops null and empty keys in the middle, so ["T", "", "x"] becomes ["T", "x"], while END
     * keeps nulls unchanged.
     */
    public static List<Object> toBoundKeysWithMode(List<Object> values, KeyBound kb, boolean absoluteKey) {
        List<Object> keys = new ArrayList();
        if (values == null) {
            return null;
        }

        for (Object v : values) {
            if (kb == KeyBound.END) {
                if (v != null && v.equals("")) {
                    keys.add(new HashMap());
                } else {
                    keys.add(v);
                }
            } else if (kb == KeyBound.START) {
                if (v == null) {
                    continue;
                } else if (v.equals("")) {
                    continue;
                } else {
                    keys.add(v);
                }
            } else if (kb == KeyBound.NONE) {
                keys.add(v);
            }
        }

        // setKeys expects a list of complete keys, so the compound key is wrapped; start and end
        // bounds pass absoluteKey false and use the list itself as the key.
        if (absoluteKey) {
            List<Object> compoundKeys = new ArrayList();
            compoundKeys.add(keys);
            return compoundKeys;
        } else {
            return keys;
        }
    }

    /**
     * A null list has no list key. Only ArrayList elements count, which is the type toKeyList
     * builds for assignment and rows-column values.
     */
    private boolean hasListKey(List<Object> keyList) {
        if (keyList != null) {
            for (Object key : keyList) {
                if (key instanceof ArrayList) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Changes the list in place, so the caller's list is altered too. Index 0 is never touched.
     * Later strings, DtPointer ids and the elements of nested lists are upper-cased; a nested list
     * must hold only strings, or the cast fails. A null or empty list is left as it is.
     */
    public static void upperCaseKeys(List<Object> keyList) {
        if (keyList != null && keyList.size() > 0) {
            for (int i = 1; i < keyList.size(); i++) {
                if (keyList.get(i) instanceof String) {
                    keyList.set(i, ((String) keyList.get(i)).toUpperCase());
                } else if (keyList.get(i) instanceof DtPointer) {
                    keyList.set(i, ((DtPointer) keyList.get(i)).getId().toUpperCase());
                } else if (keyList.get(i) instanceof ArrayList) {
                    ArrayList listOfNames = (ArrayList) keyList.get(i);
                    for (int j = 0; j < listOfNames.size(); j++) {
                        listOfNames.set(j, ((String) listOfNames.get(j)).toUpperCase());
                    }
                    keyList.set(i, listOfNames);
                }

            }
        }
    }

    /**
     * Reads the enumerator to the end, so it cannot be read again. The LinkedHashSet keeps the
     * view's row order, and a document that emits several rows is listed once. A null enumerator
     * gives an empty set, and rows with no document id are skipped.
     */
    public static Set<String> collectDocumentIds(QueryEnumerator queryEnumerator) {
        Set<String> documentIds = new LinkedHashSet<>();
        if (queryEnumerator == null) {
            return documentIds;
        }
        while (queryEnumerator.hasNext()) {
            QueryRow row = queryEnumerator.next();
            if (row.getDocumentId() != null) {
                documentIds.add(row.getDocumentId());
            }
        }

        return documentIds;
    }


    /**
     * Takes the document ids, in view order, from the enumerator.
     */
    public static DtRows toDtRows(final Database db, final QueryEnumerator queryEnumerator, QueryType queryType) {
        return processQueryResults(db, null, queryEnumerator, queryType);
    }

    /**
     * Takes the document ids from a set the caller collected, so the order follows that set.
     */
    public static DtRows toDtRowsFromIds(final Database db, final Set<String> validIdList, QueryType queryType) {
        return processQueryResults(db, validIdList, null, queryType);
    }

    /**
     * Uses validIdList when it is given, otherwise the enumerator's ids; with neither, it returns
     * an empty DtRows. For each id it loads the document, applies the local-delete and mirror
     * rules, keeps the first copy of each ordinary id, and maps it to a row. COUNT returns a
     * single "$count" row instead of mapped rows.
     */
    private static DtRows processQueryResults(final Database database, Set<String> validIdList, final QueryEnumerator queryList, QueryType queryType) {
        DtRows rows = new DtRows();
        Set<String> dbIdList = null;
        if (queryList != null) {
            dbIdList = collectDocumentIds(queryList);
        }

        if (validIdList == null) {
            validIdList = dbIdList;
        }

        if (validIdList == null) {
            return rows;
        }

        Set<String> alreadyFetchedIds = new HashSet<>();

        if (validIdList.size() > 0) {
            for (final String idFromQuery : validIdList) {
                // The document is loaded from the store named after this database, using the id
                // the query returned.
                Map<String, Object> doc = AppStorage.get().getDocumentStore(DatabaseRegistry.nameOf(database)).getDocument(database, idFromQuery);

                final String id = (String) doc.get("_id");
                // A loaded document with no _id is skipped and is not counted.
                if (id == null) {
                    continue;
                }

                // idFromQuery is the id the view returned, while id is the _id of the document
                // actually loaded. They differ when an ordinary id loads a document whose _id
                // starts with "mirror_".
                final boolean itIsQueryForMirror = idFromQuery.startsWith("mirror_");
                final boolean docHasIdOfMirror = id.startsWith("mirror_");
                final boolean validListContainsDocId = validIdList.contains(id);
                final boolean localDelete = doc.get("$localDelete") != null;

                if (localDelete) {
                    // ignore local-deleted doc
                    continue;

                } else if (!itIsQueryForMirror && docHasIdOfMirror && !validListContainsDocId) {
                    Logger.log(LogLevel.DATABASE, logTag, "processQueryResults(): skipping document because mirror exists in database which takes precedence but does not match query parameters because is not present in query result : " + id);

                    // ignore mirrored doc that takes precedence
                    continue;

                } else if (docHasIdOfMirror) {
                    // replace with ordinary id in order to de-duplicate both mirror and ordinary versions of the same doc
                    final String ordinaryIdOfDoc = id.substring(7);
                    doc.put("_id", ordinaryIdOfDoc);
                }

                // "mirror_" is 7 characters long, so substring(7) turns "mirror_abc" into "abc".
                // The mirror and the ordinary copy then share one key in alreadyFetchedIds, and
                // whichever is reached first is kept.
                final String ordinaryIdFromQuery = docHasIdOfMirror ? id.substring(7) : idFromQuery;

                // alreadyFetchedIds also gives the COUNT total. Example: ids {"a", "mirror_a",
                // "b"}, with "mirror_a" among them, count 2.
                if (alreadyFetchedIds.contains(ordinaryIdFromQuery)) {
                    continue;
                } else {
                    alreadyFetchedIds.add(ordinaryIdFromQuery);
                }

                // COUNT only counts ids, so no documents are mapped and the $appId check below
                // does not apply to it.
                if (queryType != QueryType.COUNT) {
                    Map<String, Object> queryResult = DocumentMapper.map(doc);

                    // A document without $appId cannot be matched to a table, so it is skipped.
                    // Its id is already in alreadyFetchedIds, so a later copy under the same
                    // ordinary id is skipped too.
                    if (queryResult.get("$appId") == null) {
                        Logger.log(LogLevel.EXCEPTION, logTag, "$appId is null. skipping docId = " + queryResult.get("_id").toString());
                        continue;
                    }
                    final Map<String, GnValue> gnVal = toGnValues(queryResult);
                    rows.addRow(gnVal);

                    // The TOP types keep only the first document that reaches this point, which is
                    // the first in the view's sort order when the ids came from an enumerator.
                    if (queryType == QueryType.SORTTOP || queryType == QueryType.SORTREVERSETOP) {
                        break;
                    }
                }
            }
        }
        // Any rows added above are cleared, and a single row keyed "$count" holds the distinct
        // count as a DtNumber.
        if (queryType == QueryType.COUNT) {
            Map<String, GnValue> mapCount = new HashMap<String, GnValue>();
            GnValue value = new GnValue();
            value.setDatatype(DataType.NUMBER);
            value.setValue(new DtNumber(alreadyFetchedIds.size()));
            mapCount.put("$count", value);
            rows.getRows().clear();
            rows.addRow(mapCount);
        }
        return rows;
    }

    /**
     * Resolves the table from $appId and $tableId, which must both be present, since toString is
     * called on them. It then converts each field that names a column, using that column's
     * datatype. Fields with no column, or with an unknown datatype, are left out. An unknown table
     * returns null. The LinkedHashMap keeps the document's field order.
     */
    public static Map<String, GnValue> toGnValues(Map<String, Object> queryResult) {

        Table t = AppStorage.get().getAppDefinition(queryResult.get("$appId").toString()).getTableById(queryResult.get("$tableId").toString());
        if (t == null) {
            Logger.log(LogLevel.EXCEPTION, logTag, "queried table is null. Aborting");
            return null;
        }

        Map<String, GnValue> gnVal = new LinkedHashMap<String, GnValue>();

        for (Map.Entry<String, Object> pair : queryResult.entrySet()) {
            GnValue value;

            // Only fields that name a column of the table become cells; other document fields are
            // left out of the row.
            Column c = t.getColumnByFieldName(pair.getKey());
            if (c == null) {
                continue;
            }

            DataType dt = DataType.getDataTypeByValue(c.getDataTypeDefinitionId());
            if (dt == null)
                continue;

            switch (dt) {
                case INTEGER:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtInteger.class));
                    break;
                case LONG:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtLong.class));
                    break;
                case TEXT:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtText.class));
                    break;
                case NUMBER:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtNumber.class));
                    break;
                case STATUS:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtStatus.class));
                    break;
                case DATETIME:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtDateTime.class));
                    break;
                case POINTER:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtPointer.class));
                    break;
                case ASSIGNMENT:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtAssignment.class));
                    break;
                case DATE:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtDate.class));
                    break;
                case TIME:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtTime.class));
                    break;
                case ROWSCOLUMN:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtRowsColumn.class));
                    break;
                case COUNTER:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtCounter.class));
                    break;
                case ENUM:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtEnum.class));

                    // A stored key gets its entry from the column's "valuesList" setting, which
                    // must be a map. A missing value becomes an empty DtEnum, so the cell is never
                    // left without a value.
                    if (value.getValue() != null) {
                        HashMap valuesList = (HashMap) c.getSettings().get("valuesList");
                        HashMap enumEntry = (HashMap) valuesList.get(pair.getValue());

                        value.getValue(DtEnum.class).setEnumList(enumEntry);
                    } else {
                        value.setDatatype(DataType.ENUM);
                        value.setValue(new DtEnum());
                    }

                    break;
                case WEEKDAY:
                    // The stored weekdays must be a List, which is turned into the set of selected
                    // weekdays.
                    DtWeekDay weekDay = new DtWeekDay(DtWeekDay.WeekDays.getSelectedWeekdaysSetFromStringList((List) pair.getValue()));
                    value = new GnValue(weekDay);
                    break;
                case EMAIL:
                    // If the list conversion returns null, the result is an empty list, so the
                    // cell always holds a DtEmail. The phone and bank details cases below follow
                    // the same pattern.
                    List emails = EntityConverter.convertList(pair.getValue(), EmailAddress.class);
                    ArrayList<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
                    if (emails != null) {
                        for (EmailAddress address : (List<EmailAddress>) emails) {
                            emailAddresses.add(address);
                        }
                    }

                    DtEmail dtEmail = new DtEmail();
                    dtEmail.setEmails(emailAddresses);
                    value = new GnValue(dtEmail);
                    break;
                case FREQUENCY:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtFrequency.class));
                    break;
                case GPS:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtGps.class));
                    break;
                case PHONENUMBERS:
                    List phoneNumbers = EntityConverter.convertList(pair.getValue(), PhoneNumber.class);
                    ArrayList<PhoneNumber> phones = new ArrayList<PhoneNumber>();
                    if (phoneNumbers != null) {
                        for (PhoneNumber phone : (List<PhoneNumber>) phoneNumbers) {
                            phones.add(phone);
                        }
                    }

                    DtPhoneNumbers dtphoneNumbers = new DtPhoneNumbers();
                    dtphoneNumbers.setPhoneNumbers(phones);
                    value = new GnValue(dtphoneNumbers);
                    break;
                case BANKDETAILS:
                    List bankDetails = EntityConverter.convertList(pair.getValue(), BankDetails.class);
                    ArrayList<BankDetails> bankDetailsList = new ArrayList<BankDetails>();
                    if (bankDetails != null) {
                        for (BankDetails detail : (List<BankDetails>) bankDetails) {
                            bankDetailsList.add(detail);
                        }
                    }

                    DtBankDetails dtBankDetails = new DtBankDetails();
                    dtBankDetails.setBankDetails(bankDetailsList);
                    value = new GnValue(dtBankDetails);
                    break;
                case PICTURES:
                case SIGNATURES:
                case AUDIO:
                case VIDEO:
                case DOCUMENTS:
                    List docAddresses = EntityConverter.convertList(pair.getValue(), FileInfo.class);
                    List<MediaAddress> mediaAddresses = new ArrayList<>();
                    if (docAddresses != null) {
                        for (Object docAddress1 : docAddresses) {
                            FileInfo docAddress = (FileInfo) docAddress1;
                            // A file that has an id but no thumbnail id gets its thumbnail id from
                            // its entry in the current app's store, not the queried database. A
                            // failed lookup is printed and the file is kept without a thumbnail.
                            if (docAddress.getId() != null && docAddress.getThumbnailId() == null) {
                                Map<String, Object> doc = null;
                                try {
                                    doc = AppStorage.get().getDocumentStore(ObrolioLauncherApplication.getInstance().getCurrentApp().getAppId()).getEntryById(docAddress.getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (doc != null) {
                                    if (doc.get("thumbnailId") != null) {
                                        docAddress.setThumbnailId((String) doc.get("thumbnailId"));
                                    }
                                }
                            }

                            // Each file address is tied to the id of the row that contains it.
                            mediaAddresses.add(new MediaAddress((String) queryResult.get("_id"), docAddress));
                        }
                    }

                    DtMedia dtDocuments = new DtMedia();
                    dtDocuments.setMediaAddress(mediaAddresses);
                    value = new GnValue(dtDocuments);
                    break;
                case IBEACON:
                    value = new GnValue(EntityConverter.convert(pair.getValue(), DtIBeacon.class));
                    break;
                default:
                    value = null;
                    break;
            }
            // DATETIMEDIFF has no case in the switch, so it reaches default with a null value.
            // That is why this skip must come before the setters below.
            if (dt == DataType.DATETIMEDIFF) {
                // DATETIMEDIFF columns are not put into the row
                continue;
            }
            // Each cell records its column, table and row, so it can be traced back to the
            // document it came from.
            value.setDatatype(dt);
            value.setColumn_Id(c.getField());
            value.setTable_Id((String) queryResult.get("$tableId"));
            value.setContainingRow_Id((String) queryResult.get("_id"));

            gnVal.put(c.getField(), value);
        }

        // _id and $tableId are always added as TEXT cells when present. If a column already used
        // one of these keys, put replaces the value and keeps that key's earlier position in the
        // LinkedHashMap.
        if (queryResult.get("_id") != null) {
            GnValue value = new GnValue();
            value.setColumn_Id("_id");
            value.setContainingRow_Id((String) queryResult.get("_id"));
            value.setTable_Id((String) queryResult.get("$tableId"));
            value.setDatatype(DataType.TEXT);
            value.setValue(new DtText((String) queryResult.get("_id")));
            gnVal.put("_id", value);
        }

        if (queryResult.get("$tableId") != null) {
            GnValue value = new GnValue();
            value.setColumn_Id("$tableId");
            value.setContainingRow_Id((String) queryResult.get("_id"));
            value.setTable_Id((String) queryResult.get("$tableId"));
            value.setDatatype(DataType.TEXT);
            value.setValue(new DtText((String) queryResult.get("$tableId")));
            gnVal.put("$tableId", value);
        }

        return gnVal;
    }

    /**
     * A fieldName that already starts with VIEW_PREFIX is returned unchanged. Otherwise the result
     * is the prefix, then tableId, then "_", then fieldName; for example "T1" and "name" give
     * VIEW_PREFIX + "T1_name". Both query builders pass the database name as tableId.
     */
    public static String viewName(String tableId, String fieldName) {
        if (fieldName.startsWith(Constants.VIEW_PREFIX)) {
            return fieldName;
        } else {
            return Constants.VIEW_PREFIX + tableId + "_" + fieldName;
        }
    }

    /**
     * Exact-match types (REGULAR, PAGING, COUNT) look up one compound key built from all keys.
     * SORT types turn the same keys into a prefix range. Sort-reverse types run descending, so the
     * END-mode bound becomes the start key, because traversal begins at the high end. REVERSE
     * looks up the same compound key as REGULAR, but ascending.
     */
    private Query buildViewQuery(String dbName, String viewName, List<Object> keys, QueryType queryType, int limit, int startOffset) {
        // ensureView runs before getView so the view is prepared first; it is keyed by
        // this.databaseName, while the view name is built from dbName.
        AppStorage.get().getDocumentStore().ensureView(this.databaseName, viewName(dbName, viewName));

        Query query = store.getDatabase(this.databaseName).getView(viewName(dbName, viewName)).createQuery();

        // The switch on queryType throws if queryType is null.
        switch (queryType) {
            case REGULAR:
                query.setMapOnly(true);
                query.setDescending(true);
                query.setKeys(toBoundKeys(keys, true));
                break;
            case PAGING:
                query.setMapOnly(true);
                query.setDescending(true);
                // A limit is set only when it is positive. An offset of -1 means no skip, while 0
                // sets an explicit skip of 0.
                if (limit > 0) {
                    query.setLimit(limit);
                }
                if (startOffset > -1) {
                    query.setSkip(startOffset);
                }
                query.setKeys(toBoundKeys(keys, true));
                break;
            case COUNT:
                query.setMapOnly(true);
                query.setDescending(true);
                query.setKeys(toBoundKeys(keys, true));
                break;
            case SORT:
                query.setMapOnly(true);
                if (limit > 0) {
                    query.setLimit(limit);
                }
                if (startOffset > -1) {
                    query.setSkip(startOffset);
                }
                // Example: keys ["T", ""] give start ["T"] and end ["T", {}], returning in
                // ascending order every row whose key begins with "T".
                query.setStartKey(toBoundKeysWithMode(keys, KeyBound.START, false));
                query.setEndKey(toBoundKeysWithMode(keys, KeyBound.END, false));
                break;
            case SORTTOP:
                query.setMapOnly(true);
                query.setStartKey(toBoundKeysWithMode(keys, KeyBound.START, false));
                query.setEndKey(toBoundKeysWithMode(keys, KeyBound.END, false));
                break;
            case SORTREVERSE:
                query.setMapOnly(true);
                query.setDescending(true);
                if (limit > 0) {
                    query.setLimit(limit);
                }
                if (startOffset > -1) {
                    query.setSkip(startOffset);
                }
                // With descending order the scan starts at the high end, so the END-mode bound
                // becomes the start key and the START-mode bound becomes the end key.
                query.setStartKey(toBoundKeysWithMode(keys, KeyBound.END, false));
                query.setEndKey(toBoundKeysWithMode(keys, KeyBound.START, false));
                break;
            case SORTREVERSETOP:
                query.setMapOnly(true);
                query.setDescending(true);
                query.setStartKey(toBoundKeysWithMode(keys, KeyBound.END, false));
                query.setEndKey(toBoundKeysWithMode(keys, KeyBound.START, false));
                break;
            case REVERSE:
                query.setMapOnly(true);
                query.setKeys(toBoundKeys(keys, true));
                break;
        }
        return query;
    }


    /**
     * Start and end keys are used as separate lower and upper bounds. REVERSE swaps the two bounds
     * and runs descending.
     */
    private Query buildRangeQuery(String dbName, String viewName, List<Object> startKeys, List<Object> endKeys, QueryType queryType, int limit, int startOffset) {
        AppStorage.get().getDocumentStore().ensureView(dbName, viewName(dbName, viewName));

        Query query = AppStorage.get().getDocumentStore().getDatabase(dbName).getView(viewName(dbName, viewName)).createQuery();

        switch (queryType) {
            case REGULAR:
                query.setMapOnly(true);
                query.setStartKey(toBoundKeys(startKeys, false));
                query.setEndKey(toBoundKeys(endKeys, false));
                break;
            case PAGING:
                query.setMapOnly(true);
                query.setStartKey(toBoundKeys(startKeys, false));
                query.setEndKey(toBoundKeys(endKeys, false));

                query.setLimit(limit);
                query.setSkip(startOffset);
                break;
            case REVERSE:
                query.setMapOnly(true);
                query.setDescending(true);
                // REVERSE scans descending, so the end keys become the start bound and the start
                // keys become the end bound.
                query.setStartKey(toBoundKeys(endKeys, false));
                query.setEndKey(toBoundKeys(startKeys, false));
                break;
            case COUNT:
                query.setMapOnly(true);
                query.setStartKey(toBoundKeys(startKeys, false));
                query.setEndKey(toBoundKeys(endKeys, false));
                break;
            case SORT:
                query.setMapOnly(true);
                query.setStartKey(toBoundKeysWithMode(startKeys, KeyBound.START, false));
                query.setEndKey(toBoundKeysWithMode(endKeys, KeyBound.END, false));
                break;
            case SORTTOP:
                query.setMapOnly(true);
                query.setStartKey(toBoundKeysWithMode(startKeys, KeyBound.START, false));
                query.setEndKey(toBoundKeysWithMode(endKeys, KeyBound.END, false));
                break;
            case SORTREVERSE:
                query.setMapOnly(true);
                query.setDescending(true);
                // SORTREVERSE does not swap the lists: the start list in END mode becomes the
                // start key, and the end list in START mode becomes the end key.
                query.setStartKey(toBoundKeysWithMode(startKeys, KeyBound.END, false));
                query.setEndKey(toBoundKeysWithMode(endKeys, KeyBound.START, false));
                break;
            case SORTREVERSETOP:
                query.setMapOnly(true);
                query.setDescending(true);

                // With end keys, the descending scan runs from the END-mode end bound down to the
                // START-mode start bound. Without them, the start list supplies the start key, and
                // toBoundKeysWithMode returns null for the missing list, which is then passed as
                // the end key.
                if (endKeys != null) {
                    query.setStartKey(toBoundKeysWithMode(endKeys, KeyBound.END, false));
                    query.setEndKey(toBoundKeysWithMode(startKeys, KeyBound.START, false));
                } else {
                    query.setStartKey(toBoundKeysWithMode(startKeys, KeyBound.END, false));
                    query.setEndKey(toBoundKeysWithMode(endKeys, KeyBound.START, false));
                }

                break;
        }
        return query;
    }

    /**
     * Same as queryKeys.
     */
    @Override
    public DtRows queryByViewKeys(String viewName, List<Object> startKeys) {
        return queryKeys(viewName, startKeys);
    }

    /**
     * Exact lookup on a view named as given. No prefixing, no toKeyList conversion and no
     * upper-casing take place, so the keys must already be in stored form. It runs descending with
     * one compound key and maps the results as REGULAR.
     */
    @Override
    public DtRows queryKeys(String viewName, List<Object> startKeys) {
        AppStorage.get().getDocumentStore().ensureView(databaseName, viewName);

        Query query = store.getDatabase(databaseName).getView(viewName).createQuery();

        query.setDescending(true);
        query.setKeys(toBoundKeys(startKeys, true));

        QueryEnumerator resultEnum = null;
        try {
            Trace.TraceToken token = Trace.Tracer.start(logTag, "rawCouchQuery");
            resultEnum = query.run();
            Trace.Tracer.end(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null enumerator reaches processQueryResults with no ids, which returns an empty
        // DtRows.
        return toDtRows(store.getDatabase(databaseName), resultEnum, QueryType.REGULAR);
    }

}
