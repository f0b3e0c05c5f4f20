// Stand-in for the storage API's query type, which can't be had: only the constants that the
// query layer names.
package com.enaikoon.ag.storage.api.forms;

public enum QueryType {
    REGULAR,
    PAGING,
    COUNT,
    SORT,
    SORTTOP,
    SORTREVERSE,
    SORTREVERSETOP,
    REVERSE
}
