/*
 * Three view queries, each returning DtRows: a keyed range with query type, limit, offset and an
 * optional mode string, and two lookups that take a start key alone.
 */
package com.obrolio.storage.couch.query;

import com.enaikoon.ag.storage.api.forms.QueryType;
import com.obrolio.entities.datatypes.DtRows;

import java.util.List;

public interface QueryExecutor {
    DtRows queryByKeys(String viewName, List<Object> startKeys, List<Object> endKeys, QueryType queryType, int limit, int startOffset, String typeOfQuery);

    DtRows queryByViewKeys(String viewName, List<Object> startKeys);

    DtRows queryKeys(String viewName, List<Object> startKeys);
}
