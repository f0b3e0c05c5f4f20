/*
 * Exercises ViewQueryRunner against a real Couchbase Lite database in a temporary folder.
 * storeRows registers a two-table app, makes it current and writes a fixed set of rows once for
 * the whole class. Among those rows are a file document, a mirror pair and a locally deleted row.
 * Every test then queries these shared rows through one runner, so no test writes data. Helpers
 * build start keys, assignment values and lists of returned row ids. The tests cover exact-key,
 * paging, count, sort, range, split-key and view-key queries, typed conversion of stored values,
 * and how keys and bounds are built.
 */
package com.obrolio.storage.query;

import com.couchbase.lite.Database;
import com.enaikoon.ag.storage.api.entity.AppDefinition;
import com.enaikoon.ag.storage.api.forms.QueryType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obrolio.ObrolioLauncherApplication;
import com.obrolio.entities.DataType;
import com.obrolio.entities.datatypes.DtAssignment;
import com.obrolio.entities.datatypes.DtBankDetails;
import com.obrolio.entities.datatypes.DtEmail;
import com.obrolio.entities.datatypes.DtEnum;
import com.obrolio.entities.datatypes.DtInteger;
import com.obrolio.entities.datatypes.DtMedia;
import com.obrolio.entities.datatypes.DtNumber;
import com.obrolio.entities.datatypes.DtRows;
import com.obrolio.entities.datatypes.DtText;
import com.obrolio.entities.datatypes.DtWeekDay;
import com.obrolio.entities.datatypes.DtWeekDay.WeekDays;
import com.obrolio.storage.AppStorage;
import com.obrolio.storage.EntityConverter;
import com.obrolio.storage.GnValue;
import com.obrolio.storage.query.ViewQueryRunner.KeyBound;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ViewQueryRunnerTest {
    private static final ObjectMapper json = new ObjectMapper();
    /**
     * View over T1's name field; the next two index price and tags.
     */
    private static final String NAMES = ViewQueryRunner.viewName("T1", "name");
    private static final String PRICES = ViewQueryRunner.viewName("T1", "price");
    private static final String TAGS = ViewQueryRunner.viewName("T1", "tags");

    /**
     * Shared by all tests and built last in storeRows, once every row is stored.
     */
    private static ViewQueryRunner runner;

    @BeforeClass
    public static void storeRows() throws Exception {
        // Set before the first AppStorage.get() so that the singleton opens its databases in this
        // fresh folder; once the singleton exists, changing the property has no effect.
        System.setProperty("storage.dir", Files.createTempDirectory("storage").toString());
        // T1 has one column of each kind that the typed-conversion test reads; T2 holds the
        // mirror, delete and bank-details cases.
        AppDefinition app = EntityConverter.convert(parse("{'appId': 'testapp', 'tables': ["
                + "{'id': 'T1', 'columns': [{'field': 'name', 'dataTypeDefinitionId': 'TEXT'},"
                + "{'field': 'price', 'dataTypeDefinitionId': 'NUMBER'}, {'field': 'tags', 'dataTypeDefinitionId': 'ASSIGNMENT'},"
                + "{'field': 'kind', 'dataTypeDefinitionId': 'ENUM', 'settings': {'valuesList': {'k1': {'label': 'One'}}}},"
                + "{'field': 'days', 'dataTypeDefinitionId': 'WEEKDAY'}, {'field': 'mails', 'dataTypeDefinitionId': 'EMAIL'},"
                + "{'field': 'pics', 'dataTypeDefinitionId': 'PICTURES'}]},"
                + "{'id': 'T2', 'columns': [{'field': 'name', 'dataTypeDefinitionId': 'TEXT'}, {'field': 'qty', 'dataTypeDefinitionId': 'INTEGER'},"
                + "{'field': 'bank', 'dataTypeDefinitionId': 'BANKDETAILS'}]}]}"), AppDefinition.class);
        AppStorage.get().addAppDefinition(app);
        ObrolioLauncherApplication.getInstance().setCurrentApp(app);

        Database db = AppStorage.get().getDocumentStore().getDatabase("testapp");
        // r1 is the only row that fills kind, days, mails and pics, so storedRowBecomesTypedValues
        // finds it by its price 3.
        store(db, "{'_id': 'r1', '$tableId': 'T1', 'name': 'Apple', 'price': 3, 'tags': [{'id': 'a'}, {'id': 'b'}], 'kind': 'k1',"
                + "'days': ['MONDAY', 'WEDNESDAY'], 'mails': [{'email': 'x@y.z'}], 'pics': [{'id': 'file1'}]}");
        // apple differs from Apple only in case; prices 3, 5, 2 and 7 across r1–r4 fix the
        // ascending order r3, r1, r2, r4.
        store(db, "{'_id': 'r2', '$tableId': 'T1', 'name': 'apple', 'price': 5, 'tags': [{'id': 'a'}]}");
        store(db, "{'_id': 'r3', '$tableId': 'T1', 'name': 'Banana', 'price': 2, 'tags': [{'id': 'c'}]}");
        store(db, "{'_id': 'r4', '$tableId': 'T1', 'name': 'Cherry', 'price': 7, 'tags': [{'id': 'b'}]}");
        // With no $tableId, store adds no $appId and the view mapper skips this document; its
        // thumbnailId is what the test expects r1's picture to report.
        store(db, "{'_id': 'file1', 'thumbnailId': 'thumb1'}");
        store(db, "{'_id': 'm1', '$tableId': 'T2', 'name': 'Elder'}");
        // For id m1, getDocument serves mirror_m1's properties, so m1 reads as Fig; the test
        // expects only m1 under fig and nothing under elder.
        store(db, "{'_id': 'mirror_m1', '$tableId': 'T2', 'name': 'Fig'}");
        // The null bank value is stored as an explicit null, which the test expects to read back
        // as an empty DtBankDetails list.
        store(db, "{'_id': 'n1', '$tableId': 'T2', 'name': 'Grape', 'qty': 4, 'bank': null}");
        // Also named Fig, but marked $localDelete, which the test expects fig queries to leave
        // out.
        store(db, "{'_id': 'd1', '$tableId': 'T2', 'name': 'Fig', '$localDelete': true}");

        // Runner for app testapp, working through the store that spans all databases.
        runner = new ViewQueryRunner("testapp", AppStorage.get().getDocumentStore());
    }

    private static Map<String, Object> parse(String text) throws Exception {
        return json.readValue(text.replace('\'', '"'), Map.class);
    }

    private static void store(Database db, String row) throws Exception {
        Map<String, Object> properties = parse(row);
        // Only rows with a table get $appId; the view mapper skips any document that lacks either
        // key.
        if (properties.containsKey("$tableId")) {
            properties.put("$appId", "testapp");
        }
        db.getDocument((String) properties.get("_id")).putProperties(properties);
    }

    private static List<String> ids(DtRows rows) {
        List<String> ids = new ArrayList<>();
        for (Map<String, GnValue> row : rows.getRows()) {
            // Row ids are read as DtText, so _id must come back typed as text.
            ids.add(row.get("_id").getValue(DtText.class).getText());
        }
        return ids;
    }

    private static DtRows query(String view, String key, QueryType queryType) {
        // Start key [T1, key], with no end key, no query mode, and the limit 0 and offset -1 that
        // every non-paging call here passes.
        return runner.queryByKeys(view, Arrays.<Object>asList("T1", key), null, queryType, 0, -1, null);
    }

    private static GnValue assignment(String... ids) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ids) {
            list.add(Collections.singletonMap("id", id));
        }
        // Converting the list of {id} maps gives the DtAssignment a stored assignment would yield;
        // with the ASSIGNMENT datatype, toKeyList keys it as its ids, e.g. [a, c].
        GnValue value = new GnValue(EntityConverter.convert(list, DtAssignment.class));
        value.setDatatype(DataType.ASSIGNMENT);
        return value;
    }

    @Test
    public void exactKeyGivesMatchingRowsWhateverTheirCase() {
        // aPPle is upper-cased like the indexed keys, so Apple (r1) and apple (r2) both match;
        // their order is not checked.
        DtRows rows = query(NAMES, "aPPle", QueryType.REGULAR);

        assertEquals(new HashSet<>(Arrays.asList("r1", "r2")), new HashSet<>(ids(rows)));
        Map<String, GnValue> row = rows.getRows().get(0);
        // Every field comes back typed, not only the key field: price carries NUMBER.
        assertEquals(DataType.NUMBER, row.get("price").getDatatype());
        // Metadata fields such as $tableId come back too, readable as text.
        assertEquals("T1", row.get("$tableId").getValue(DtText.class).getText());
    }

    @Test
    public void pagingAppliesLimitAndOffset() {
        // Limit 1 with offsets 0 and 1 pages through the two apple rows one at a time; between
        // them the two pages must cover r1 and r2.
        List<String> first = ids(runner.queryByKeys(NAMES, Arrays.<Object>asList("T1", "apple"), null, QueryType.PAGING, 1, 0, null));
        List<String> second = ids(runner.queryByKeys(NAMES, Arrays.<Object>asList("T1", "apple"), null, QueryType.PAGING, 1, 1, null));

        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertEquals(new HashSet<>(Arrays.asList("r1", "r2")), new HashSet<>(Arrays.asList(first.get(0), second.get(0))));
    }

    @Test
    public void countGivesOneRowWithTheCount() {
        DtRows rows = query(NAMES, "apple", QueryType.COUNT);

        assertEquals(1, rows.getRows().size());
        // $count comes back as a DtNumber, hence 2.0 with delta 0.
        assertEquals(2.0, rows.getRows().get(0).get("$count").getValue(DtNumber.class).getNumber(), 0);
    }

    @Test
    public void sortedListingRunsBothWaysAndTopGivesFirstRow() {
        // An empty key lists every T1 row by price: ascending 2, 3, 5, 7 and reversed 7, 5, 3, 2;
        // the TOP variants keep only the first row of each order.
        assertEquals(Arrays.asList("r3", "r1", "r2", "r4"), ids(query(PRICES, "", QueryType.SORT)));
        assertEquals(Arrays.asList("r4", "r2", "r1", "r3"), ids(query(PRICES, "", QueryType.SORTREVERSE)));
        assertEquals(Arrays.asList("r3"), ids(query(PRICES, "", QueryType.SORTTOP)));
        assertEquals(Arrays.asList("r4"), ids(query(PRICES, "", QueryType.SORTREVERSETOP)));
    }

    @Test
    public void rangeGivesRowsBetweenKeysAndReverseDescending() {
        // After upper-casing, B..D takes BANANA and CHERRY and leaves out APPLE, which sorts
        // before B.
        List<Object> start = Arrays.<Object>asList("T1", "b");
        List<Object> end = Arrays.<Object>asList("T1", "d");

        assertEquals(Arrays.asList("r3", "r4"), ids(runner.queryByKeys(NAMES, start, end, QueryType.REGULAR, 0, -1, null)));
        assertEquals(Arrays.asList("r4", "r3"), ids(runner.queryByKeys(NAMES, start, end, QueryType.REVERSE, 0, -1, null)));
    }

    @Test
    public void rangeOnAssignmentKeyMergesOneRunForEachId() {
        // The same assignment serves as start and end, so the results for a (r1, r2) and for c
        // (r3) are merged; the ids are compared as a set.
        DtRows rows = runner.queryByKeys(TAGS, Arrays.<Object>asList("T1", assignment("a", "c")), Arrays.<Object>asList("T1", assignment("a", "c")), QueryType.REGULAR, 0, -1, null);

        assertEquals(new HashSet<>(Arrays.asList("r1", "r2", "r3")), new HashSet<>(ids(rows)));
    }

    @Test
    public void splitKeysKeepRowsFoundForMoreThanOnePartOnce() {
        // For a,b, r1 holds both ids, while r2 (a only) and r4 (b only) drop out; for a,z, no row
        // holds z, so nothing remains.
        assertEquals(Arrays.asList("r1"), ids(runner.queryByKeys(TAGS, Arrays.<Object>asList("T1", "a,b"), null, QueryType.REGULAR, 0, -1, "SPLITKEYVALUES")));
        assertEquals(0, runner.queryByKeys(TAGS, Arrays.<Object>asList("T1", "a,z"), null, QueryType.REGULAR, 0, -1, "SPLITKEYVALUES").getRows().size());
    }

    @Test
    public void viewKeysLookUpANamedView() {
        // The key is given in the upper case that the view indexes under; BANANA finds r3.
        assertEquals(Arrays.asList("r3"), ids(runner.queryByViewKeys(NAMES, Arrays.<Object>asList("T1", "BANANA"))));
    }

    @Test
    public void storedRowBecomesTypedValues() {
        Map<String, GnValue> row = runner.queryByViewKeys(PRICES, Arrays.<Object>asList("T1", 3)).getRows().get(0);

        DtEnum kind = row.get("kind").getValue(DtEnum.class);
        assertEquals("k1", kind.getCurrentKey());
        // The enum list is the key's entry in valuesList, so its label is One.
        assertEquals("One", kind.getEnumList().get("label"));
        // The stored names MONDAY and WEDNESDAY become an EnumSet.
        assertEquals(EnumSet.of(WeekDays.MONDAY, WeekDays.WEDNESDAY), row.get("days").getValue(DtWeekDay.class).getWeekdays());
        assertEquals("x@y.z", row.get("mails").getValue(DtEmail.class).getEmails().get(0).get("email"));
        // The thumbnail id comes from the separate file1 document, not from r1 itself.
        assertEquals("thumb1", row.get("pics").getValue(DtMedia.class).getMediaAddress().get(0).getFileInfo().getThumbnailId());

        Map<String, GnValue> grape = runner.queryByViewKeys(ViewQueryRunner.viewName("T2", "name"), Arrays.<Object>asList("T2", "GRAPE")).getRows().get(0);
        assertEquals(4, grape.get("qty").getValue(DtInteger.class).getInteger());
        // A stored null bank gives an empty list, not null.
        assertEquals(0, grape.get("bank").getValue(DtBankDetails.class).getBankDetails().size());
    }

    @Test
    public void mirrorTakesPrecedenceAndLocalDeletesAreLeftOut() {
        List<Object> fig = Arrays.<Object>asList("T2", "fig");
        DtRows rows = runner.queryByKeys(ViewQueryRunner.viewName("T2", "name"), fig, null, QueryType.REGULAR, 0, -1, null);

        // Only m1 appears: the mirror's name Fig is served for it, and d1, also named Fig, is left
        // out because of $localDelete.
        assertEquals(Arrays.asList("m1"), ids(rows));
        assertEquals("Fig", rows.getRows().get(0).get("name").getValue(DtText.class).getText());
        // m1's own name Elder is hidden behind the mirror, so elder finds nothing.
        assertEquals(0, runner.queryByKeys(ViewQueryRunner.viewName("T2", "name"), Arrays.<Object>asList("T2", "elder"), null, QueryType.REGULAR, 0, -1, null).getRows().size());
    }

    @Test
    public void unknownTypeOfQueryGivesNull() {
        // An unrecognised mode string makes queryByKeys return null instead of a DtRows.
        assertNull(runner.queryByKeys(NAMES, Arrays.<Object>asList("T1", "apple"), null, QueryType.REGULAR, 0, -1, "OTHER"));
    }

    @Test
    public void keyListKeysWholeNumbersAsLongEmptyTextAsNullAndAssignmentsAsIds() {
        GnValue whole = new GnValue(new DtNumber(3.0));
        whole.setDatatype(DataType.NUMBER);
        GnValue fraction = new GnValue(new DtNumber(3.5));
        fraction.setDatatype(DataType.NUMBER);
        GnValue empty = new GnValue(new DtText(""));
        empty.setDatatype(DataType.TEXT);

        // 3.0 is keyed as 3L while 3.5 stays a double; empty text is keyed as null; the assignment
        // becomes its ids [a, c].
        assertEquals(Arrays.asList(3L, 3.5, null, Arrays.asList("a", "c")), ViewQueryRunner.toKeyList(Arrays.<Object>asList(whole, fraction, empty, assignment("a", "c"))));
    }

    @Test
    public void startBoundDropsEmptyPartsAndEndBoundOpensThem() {
        // As a start bound, null and "" parts are dropped, leaving [T1]; as an end bound, an empty
        // part becomes an empty map, which sorts after strings and numbers in view collation and
        // so keeps the range open.
        assertEquals(Arrays.asList("T1"), ViewQueryRunner.toBoundKeysWithMode(Arrays.<Object>asList("T1", null, ""), KeyBound.START, false));
        assertEquals(Arrays.asList("T1", new HashMap()), ViewQueryRunner.toBoundKeysWithMode(Arrays.<Object>asList("T1", ""), KeyBound.END, false));
    }
}
