package com.obrolio.entities.datatypes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stored as a list of {"id": ...} maps, one for each assigned row.
 */
public class DtAssignment extends ArrayList<HashMap> {
}
