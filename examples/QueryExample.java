/*
 * Runs a small end-to-end query demo. It points storage at a temporary folder, registers a
 * one-table app and makes it current, writes four rows into the app's database, and prints what
 * five view queries return. The storage folder has to be set before AppStorage.get() is first
 * called, and the app has to be registered before any query runs. Each printed row lists its field
 * names, each with its typed value written as JSON.
 */
import com.couchbase.lite.Database;
import com.enaikoon.ag.storage.api.entity.AppDefinition;
import com.enaikoon.ag.storage.api.forms.QueryType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obrolio.ObrolioLauncherApplication;
import com.obrolio.entities.datatypes.DtRows;
import com.obrolio.storage.AppStorage;
import com.obrolio.storage.EntityConverter;
import com.obrolio.storage.GnValue;
import com.obrolio.storage.query.ViewQueryRunner;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Stores a few rows of one app and prints what the query layer returns for them.
 */
public class QueryExample {
    /**
     * Plain mapper, used both to parse the inline JSON and to print each value through its
     * getters.
     */
    private static final ObjectMapper json = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        // Must run before the first AppStorage.get(), which reads storage.dir once, when it builds
        // the singleton; a fresh temp folder keeps rows from earlier runs out of the results.
        System.setProperty("storage.dir", Files.createTempDirectory("example-storage").toString());

        // The ENUM column's valuesList gives each key (s, l) a label entry, which a converted
        // DtEnum carries as its enum list.
        AppDefinition app = EntityConverter.convert(parse("{'appId': 'shop', 'tables': [{'id': 'fruit', 'columns': ["
                + "{'field': 'name', 'dataTypeDefinitionId': 'TEXT'},"
                + "{'field': 'price', 'dataTypeDefinitionId': 'NUMBER'},"
                + "{'field': 'shops', 'dataTypeDefinitionId': 'ASSIGNMENT'},"
                + "{'field': 'size', 'dataTypeDefinitionId': 'ENUM', 'settings': {'valuesList': {"
                + "'s': {'label': 'small'}, 'l': {'label': 'large'}}}}]}]}"), AppDefinition.class);
        // Registered under its app id "shop", the same name used for the database and for the
        // runner below.
        AppStorage.get().addAppDefinition(app);
        ObrolioLauncherApplication.getInstance().setCurrentApp(app);

        // The database name matches the app id so that the runner reads these same rows.
        Database db = AppStorage.get().getDocumentStore().getDatabase("shop");
        // Names differ in case, and prices mix whole and fractional numbers, to show
        // case-insensitive keys and number ordering.
        store(db, "{'_id': 'r1', 'name': 'Apple', 'price': 3, 'shops': [{'id': 'north'}, {'id': 'south'}], 'size': 's'}");
        store(db, "{'_id': 'r2', 'name': 'banana', 'price': 1.5, 'shops': [{'id': 'north'}], 'size': 'l'}");
        store(db, "{'_id': 'r3', 'name': 'Cherry', 'price': 7, 'shops': [{'id': 'south'}], 'size': 's'}");
        store(db, "{'_id': 'r4', 'name': 'apple', 'price': 2, 'shops': [{'id': 'north'}, {'id': 'south'}], 'size': 'l'}");

        // Runner for app "shop", working through the store that spans all databases.
        ViewQueryRunner runner = new ViewQueryRunner("shop", AppStorage.get().getDocumentStore());
        String byName = ViewQueryRunner.viewName("fruit", "name");

        // Keys are upper-cased on both sides, so "apple" matches Apple (r1) and apple (r4).
        print("exact key 'apple'", runner.queryByKeys(byName, Arrays.<Object>asList("fruit", "apple"), null, QueryType.REGULAR, 0, -1, null));
        // COUNT returns one row whose $count field holds the number of matches, here 2.
        print("count of 'apple'", runner.queryByKeys(byName, Arrays.<Object>asList("fruit", "apple"), null, QueryType.COUNT, 0, -1, null));
        // An empty second key with SORT lists the whole table by ascending price: r2 (1.5), r4
        // (2), r1 (3), r3 (7).
        print("sorted by price", runner.queryByKeys(ViewQueryRunner.viewName("fruit", "price"), Arrays.<Object>asList("fruit", ""), null, QueryType.SORT, 0, -1, null));
        // After upper-casing, the range runs from B to D; APPLE sorts before B, so only banana
        // (r2) and Cherry (r3) come back.
        print("names from 'b' to 'd'", runner.queryByKeys(byName, Arrays.<Object>asList("fruit", "b"), Arrays.<Object>asList("fruit", "d"), QueryType.REGULAR, 0, -1, null));
        // SPLITKEYVALUES splits the key at the comma; as the test shows, a row must hold both ids
        // to appear, so r1 and r4 print.
        print("in shops 'north,south'", runner.queryByKeys(ViewQueryRunner.viewName("fruit", "shops"), Arrays.<Object>asList("fruit", "north,south"), null, QueryType.REGULAR, 0, -1, "SPLITKEYVALUES"));
    }

    private static Map<String, Object> parse(String text) throws Exception {
        // Turns single quotes into double quotes so that JSON can be written inline; any quote
        // inside a value gets turned as well.
        return json.readValue(text.replace('\'', '"'), Map.class);
    }

    private static void store(Database db, String row) throws Exception {
        Map<String, Object> properties = parse(row);
        // ensureView's mapper skips any document that lacks $appId or $tableId, so each row gets
        // both.
        properties.put("$appId", "shop");
        properties.put("$tableId", "fruit");
        // getDocument creates the document for this id when none exists, and putProperties then
        // stores the whole map.
        db.getDocument((String) properties.get("_id")).putProperties(properties);
    }

    private static void print(String title, DtRows rows) throws Exception {
        System.out.println(title + ":");
        for (Map<String, GnValue> row : rows.getRows()) {
            StringBuilder line = new StringBuilder(" ");
            for (Map.Entry<String, GnValue> field : row.entrySet()) {
                // Jackson serializes the wrapped Dt object through its getters, so a DtText prints
                // as {"text":"Apple"}.
                line.append(' ').append(field.getKey()).append('=').append(json.writeValueAsString(field.getValue().getValue()));
            }
            System.out.println(line);
        }
    }
}
